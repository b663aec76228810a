/*
 * Gives typed access to the activity_debug layout through its ConstraintLayout root, which also
 * serves as main, plus a text view, a save button, a scroll view and a toolbar. inflate loads the
 * layout and delegates to bind. bind checks the children in turn and throws NullPointerException
 * naming the first ID it cannot find.
 */
package xyz.cyviza.jagobd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import xyz.cyviza.jagobd.R;

/**
 * This class provides type-safe access to the views in the activity_debug layout.
 */
public final class ActivityDebugBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView debugText;

  /**
   * Same object as getRoot(): bind casts the root into this field rather than looking it up.
   */
  @NonNull
  public final ConstraintLayout main;

  @NonNull
  public final Button save;

  @NonNull
  public final ScrollView scroll;

  @NonNull
  public final Toolbar toolbar;

  private ActivityDebugBinding(@NonNull ConstraintLayout rootView, @NonNull TextView debugText,
      @NonNull ConstraintLayout main, @NonNull Button save, @NonNull ScrollView scroll,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.debugText = debugText;
    this.main = main;
    this.save = save;
    this.scroll = scroll;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDebugBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDebugBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When parent is non-null it helps build the layout parameters. With attachToParent true, a
    // null parent causes NullPointerException at addView.
    View root = inflater.inflate(R.layout.activity_debug, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDebugBinding bind(@NonNull View rootView) {
    // Looks up each required child view; the first missing one is reported by its ID.
    int id;
    // Each miss jumps past the return to the throw. The checks go debug_text, save, scroll,
    // toolbar, so if both scroll and toolbar are absent, only scroll is reported.
    missingId: {
      id = R.id.debug_text;
      TextView debugText = ViewBindings.findChildViewById(rootView, id);
      if (debugText == null) {
        break missingId;
      }

      ConstraintLayout main = (ConstraintLayout) rootView;

      id = R.id.save;
      Button save = ViewBindings.findChildViewById(rootView, id);
      if (save == null) {
        break missingId;
      }

      id = R.id.scroll;
      ScrollView scroll = ViewBindings.findChildViewById(rootView, id);
      if (scroll == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new ActivityDebugBinding((ConstraintLayout) rootView, debugText, main, save, scroll,
          toolbar);
    }
    // Reporting the resource name rather than the raw integer ID shows which view the layout
    // lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
