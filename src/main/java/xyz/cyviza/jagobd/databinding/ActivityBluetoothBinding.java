/*
 * Binds the activity_bluetooth layout: its ConstraintLayout root and the views it holds become
 * final fields, set once in the private constructor. Instances come only from bind, called either
 * directly or through an inflate overload that inflates the layout first. bind looks up each child
 * in a fixed order and stops at the first one it cannot find, throwing an exception that carries
 * that view's resource name.
 */
package xyz.cyviza.jagobd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;

import xyz.cyviza.jagobd.R;

public final class ActivityBluetoothBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView btDiscovered;

  @NonNull
  public final TextView btDiscovered2;

  @NonNull
  public final ListView btListD;

  @NonNull
  public final ListView btListP;

  @NonNull
  public final Button btStart;

  @NonNull
  public final Button btStop;

  /**
   * Never looked up as a child: bind assigns the root itself here, so layout_2 and getRoot()
   * return the same ConstraintLayout.
   */
  @NonNull
  public final ConstraintLayout layout_2;

  @NonNull
  public final MaterialToolbar materialToolbar;

  @NonNull
  public final ProgressBar spinner;

  private ActivityBluetoothBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView btDiscovered, @NonNull TextView btDiscovered2, @NonNull ListView btListD,
      @NonNull ListView btListP, @NonNull Button btStart, @NonNull Button btStop,
      @NonNull ConstraintLayout layout2, @NonNull MaterialToolbar materialToolbar,
      @NonNull ProgressBar spinner) {
    this.rootView = rootView;
    this.btDiscovered = btDiscovered;
    this.btDiscovered2 = btDiscovered2;
    this.btListD = btListD;
    this.btListP = btListP;
    this.btStart = btStart;
    this.btStop = btStop;
    this.layout_2 = layout2;
    this.materialToolbar = materialToolbar;
    this.spinner = spinner;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBluetoothBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBluetoothBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A non-null parent only shapes the layout parameters here, because attaching happens through
    // addView afterwards. That step needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.activity_bluetooth, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBluetoothBinding bind(@NonNull View rootView) {
    // Looks up each required child view; the first missing one is reported by its ID.
    int id;
    // Every failed check breaks out of this labeled block to the throw below, with id still set to
    // the view just searched. Lookups run in declaration order, so if both bt_start and spinner
    // are absent the message names bt_start.
    missingId: {
      id = R.id.bt_discovered;
      TextView btDiscovered = ViewBindings.findChildViewById(rootView, id);
      if (btDiscovered == null) {
        break missingId;
      }

      id = R.id.bt_discovered2;
      TextView btDiscovered2 = ViewBindings.findChildViewById(rootView, id);
      if (btDiscovered2 == null) {
        break missingId;
      }

      id = R.id.bt_list_d;
      ListView btListD = ViewBindings.findChildViewById(rootView, id);
      if (btListD == null) {
        break missingId;
      }

      id = R.id.bt_list_p;
      ListView btListP = ViewBindings.findChildViewById(rootView, id);
      if (btListP == null) {
        break missingId;
      }

      id = R.id.bt_start;
      Button btStart = ViewBindings.findChildViewById(rootView, id);
      if (btStart == null) {
        break missingId;
      }

      id = R.id.bt_stop;
      Button btStop = ViewBindings.findChildViewById(rootView, id);
      if (btStop == null) {
        break missingId;
      }

      // The root is reused as layout2 instead of being searched for, so this step cannot break
      // out. It does throw ClassCastException if the root is not a ConstraintLayout.
      ConstraintLayout layout2 = (ConstraintLayout) rootView;

      id = R.id.materialToolbar;
      MaterialToolbar materialToolbar = ViewBindings.findChildViewById(rootView, id);
      if (materialToolbar == null) {
        break missingId;
      }

      id = R.id.spinner;
      ProgressBar spinner = ViewBindings.findChildViewById(rootView, id);
      if (spinner == null) {
        break missingId;
      }

      return new ActivityBluetoothBinding((ConstraintLayout) rootView, btDiscovered, btDiscovered2,
          btListD, btListP, btStart, btStop, layout2, materialToolbar, spinner);
    }
    // getResourceName returns the full package:type/entry name, so for a missing spinner the
    // message ends in id/spinner after the package prefix.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
