/*
 * Holds typed references to the views of the activity_main layout, so callers reach them without
 * repeated lookups. A caller either inflates the layout through one of the inflate methods, both
 * of which end in bind, or passes an already inflated root to bind directly. bind looks up each
 * required view below that root by resource id in a fixed order. Only when all are found does it
 * hand them to the private constructor, which stores them in public final fields. The first view
 * that cannot be found stops binding with a NullPointerException naming its id, so a binding
 * object never holds a null view.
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
import com.google.android.material.bottomnavigation.BottomNavigationView;

import xyz.cyviza.jagobd.R;

/**
 * Every field is final and assigned once, and the constructor is private, so instances come only
 * from bind after each view was checked non-null.
 */
public final class ActivityMainBinding implements ViewBinding {
  /**
   * The layout root is kept private and reached through getRoot, which the ViewBinding interface
   * requires.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView activeRegenDisplay;

  @NonNull
  public final BottomNavigationView bottomNav;

  @NonNull
  public final Button clearDTCs;

  @NonNull
  public final TextView connectionIndicator;

  @NonNull
  public final TextView data1;

  @NonNull
  public final TextView data2;

  @NonNull
  public final TextView data3;

  @NonNull
  public final TextView data4;

  @NonNull
  public final TextView debugText;

  @NonNull
  public final TextView distLastRegenDisplay;

  @NonNull
  public final TextView dpfSootDisplay;

  @NonNull
  public final ConstraintLayout dtcListFrame;

  @NonNull
  public final TextView dtcListLabelStored;

  /**
   * No adapter is set on this ListView here, so it shows no items until a caller gives it one.
   */
  @NonNull
  public final ListView dtcListStored;

  @NonNull
  public final TextView egt1TempDisplay;

  @NonNull
  public final TextView egt3TempDisplay;

  @NonNull
  public final TextView egt4TempDisplay;

  @NonNull
  public final ConstraintLayout frameLayout1;

  @NonNull
  public final ConstraintLayout frameLayout2;

  @NonNull
  public final ConstraintLayout frameLayout3;

  @NonNull
  public final ConstraintLayout frameLayout4;

  @NonNull
  public final ConstraintLayout frameLayoutActiveRegen;

  @NonNull
  public final ConstraintLayout frameLayoutDpfSoot;

  @NonNull
  public final ConstraintLayout frameLayoutEgt1;

  @NonNull
  public final ConstraintLayout frameLayoutEgt3;

  @NonNull
  public final ConstraintLayout frameLayoutEgt4;

  @NonNull
  public final ConstraintLayout frameLayoutLastRegen;

  @NonNull
  public final ConstraintLayout frameLayoutTpms1;

  @NonNull
  public final ConstraintLayout frameLayoutTpms2;

  @NonNull
  public final ConstraintLayout frameLayoutTpms3;

  @NonNull
  public final ConstraintLayout frameLayoutTpms4;

  @NonNull
  public final TextView label1;

  @NonNull
  public final TextView label2;

  @NonNull
  public final TextView label3;

  @NonNull
  public final TextView label4;

  @NonNull
  public final TextView labelActiveRegen;

  @NonNull
  public final TextView labelDpfSoot;

  @NonNull
  public final TextView labelEgt1;

  @NonNull
  public final TextView labelEgt3;

  @NonNull
  public final TextView labelEgt4;

  @NonNull
  public final TextView labelLastRegen;

  @NonNull
  public final TextView labelTpms1;

  @NonNull
  public final TextView labelTpms2;

  @NonNull
  public final TextView labelTpms3;

  @NonNull
  public final TextView labelTpms4;

  @NonNull
  public final Button readDTCs;

  @NonNull
  public final ProgressBar spinner;

  @NonNull
  public final TextView startText;

  @NonNull
  public final Button stop;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final TextView tpms1Display;

  @NonNull
  public final TextView tpms2Display;

  @NonNull
  public final TextView tpms3Display;

  @NonNull
  public final TextView tpms4Display;

  /**
   * Takes the views positionally, in the same order as the fields. Many arguments share the type
   * TextView, so swapping two of them here or in the call from bind still compiles but binds the
   * wrong views.
   */
  private ActivityMainBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView activeRegenDisplay, @NonNull BottomNavigationView bottomNav,
      @NonNull Button clearDTCs, @NonNull TextView connectionIndicator, @NonNull TextView data1,
      @NonNull TextView data2, @NonNull TextView data3, @NonNull TextView data4,
      @NonNull TextView debugText, @NonNull TextView distLastRegenDisplay,
      @NonNull TextView dpfSootDisplay, @NonNull ConstraintLayout dtcListFrame,
      @NonNull TextView dtcListLabelStored, @NonNull ListView dtcListStored,
      @NonNull TextView egt1TempDisplay, @NonNull TextView egt3TempDisplay,
      @NonNull TextView egt4TempDisplay, @NonNull ConstraintLayout frameLayout1,
      @NonNull ConstraintLayout frameLayout2, @NonNull ConstraintLayout frameLayout3,
      @NonNull ConstraintLayout frameLayout4, @NonNull ConstraintLayout frameLayoutActiveRegen,
      @NonNull ConstraintLayout frameLayoutDpfSoot, @NonNull ConstraintLayout frameLayoutEgt1,
      @NonNull ConstraintLayout frameLayoutEgt3, @NonNull ConstraintLayout frameLayoutEgt4,
      @NonNull ConstraintLayout frameLayoutLastRegen, @NonNull ConstraintLayout frameLayoutTpms1,
      @NonNull ConstraintLayout frameLayoutTpms2, @NonNull ConstraintLayout frameLayoutTpms3,
      @NonNull ConstraintLayout frameLayoutTpms4, @NonNull TextView label1,
      @NonNull TextView label2, @NonNull TextView label3, @NonNull TextView label4,
      @NonNull TextView labelActiveRegen, @NonNull TextView labelDpfSoot,
      @NonNull TextView labelEgt1, @NonNull TextView labelEgt3, @NonNull TextView labelEgt4,
      @NonNull TextView labelLastRegen, @NonNull TextView labelTpms1, @NonNull TextView labelTpms2,
      @NonNull TextView labelTpms3, @NonNull TextView labelTpms4, @NonNull Button readDTCs,
      @NonNull ProgressBar spinner, @NonNull TextView startText, @NonNull Button stop,
      @NonNull MaterialToolbar toolbar, @NonNull TextView tpms1Display,
      @NonNull TextView tpms2Display, @NonNull TextView tpms3Display,
      @NonNull TextView tpms4Display) {
    // Only assignments happen here; the non-null checks were all done in bind before this
    // constructor runs.
    this.rootView = rootView;
    this.activeRegenDisplay = activeRegenDisplay;
    this.bottomNav = bottomNav;
    this.clearDTCs = clearDTCs;
    this.connectionIndicator = connectionIndicator;
    this.data1 = data1;
    this.data2 = data2;
    this.data3 = data3;
    this.data4 = data4;
    this.debugText = debugText;
    this.distLastRegenDisplay = distLastRegenDisplay;
    this.dpfSootDisplay = dpfSootDisplay;
    this.dtcListFrame = dtcListFrame;
    this.dtcListLabelStored = dtcListLabelStored;
    this.dtcListStored = dtcListStored;
    this.egt1TempDisplay = egt1TempDisplay;
    this.egt3TempDisplay = egt3TempDisplay;
    this.egt4TempDisplay = egt4TempDisplay;
    this.frameLayout1 = frameLayout1;
    this.frameLayout2 = frameLayout2;
    this.frameLayout3 = frameLayout3;
    this.frameLayout4 = frameLayout4;
    this.frameLayoutActiveRegen = frameLayoutActiveRegen;
    this.frameLayoutDpfSoot = frameLayoutDpfSoot;
    this.frameLayoutEgt1 = frameLayoutEgt1;
    this.frameLayoutEgt3 = frameLayoutEgt3;
    this.frameLayoutEgt4 = frameLayoutEgt4;
    this.frameLayoutLastRegen = frameLayoutLastRegen;
    this.frameLayoutTpms1 = frameLayoutTpms1;
    this.frameLayoutTpms2 = frameLayoutTpms2;
    this.frameLayoutTpms3 = frameLayoutTpms3;
    this.frameLayoutTpms4 = frameLayoutTpms4;
    this.label1 = label1;
    this.label2 = label2;
    this.label3 = label3;
    this.label4 = label4;
    this.labelActiveRegen = labelActiveRegen;
    this.labelDpfSoot = labelDpfSoot;
    this.labelEgt1 = labelEgt1;
    this.labelEgt3 = labelEgt3;
    this.labelEgt4 = labelEgt4;
    this.labelLastRegen = labelLastRegen;
    this.labelTpms1 = labelTpms1;
    this.labelTpms2 = labelTpms2;
    this.labelTpms3 = labelTpms3;
    this.labelTpms4 = labelTpms4;
    this.readDTCs = readDTCs;
    this.spinner = spinner;
    this.startText = startText;
    this.stop = stop;
    this.toolbar = toolbar;
    this.tpms1Display = tpms1Display;
    this.tpms2Display = tpms2Display;
    this.tpms3Display = tpms3Display;
    this.tpms4Display = tpms4Display;
  }

  /**
   * Returns the same object bind received, typed as ConstraintLayout. When reached through
   * inflate, this is the freshly inflated layout root, not the parent passed in.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root element's layout_ attributes produce no LayoutParams, and
   * the root stays unattached until a caller adds it to a container.
   */
  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent may be null only when attachToParent is false; with true and a null parent, addView is
   * called on null and throws NullPointerException.
   */
  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false, even when attaching. With true, LayoutInflater
    // would return the parent instead of the new root, and bind would then search and cast the
    // wrong view. Passing parent still lets the inflater build LayoutParams suited to that parent.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    // Attachment happens before bind, so if a view is missing, the exception is thrown after the
    // root has already been added to parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Accepts a root inflated elsewhere. That root must be a ConstraintLayout, or the cast in the
   * return throws ClassCastException after all lookups pass. When several views are missing, the
   * lookup order decides which id is reported: always the earliest one in this sequence.
   */
  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // On the first missing view, id holds its resource id for the error message.
    int id;
    // Labeled block: each failed check breaks out to the error path below, while success returns
    // from inside the block, so the code after the block runs only on failure.
    missingId: {
      // Each step writes id first and looks up second, so after a break id still names the view
      // that was not found. findChildViewById searches the views below rootView and yields null
      // when none has the id. If a view has the id but a different class, the assignment throws
      // ClassCastException rather than yielding null.
      id = R.id.active_regen_display;
      TextView activeRegenDisplay = ViewBindings.findChildViewById(rootView, id);
      if (activeRegenDisplay == null) {
        break missingId;
      }

      id = R.id.bottomNav;
      BottomNavigationView bottomNav = ViewBindings.findChildViewById(rootView, id);
      if (bottomNav == null) {
        break missingId;
      }

      id = R.id.clearDTCs;
      Button clearDTCs = ViewBindings.findChildViewById(rootView, id);
      if (clearDTCs == null) {
        break missingId;
      }

      id = R.id.connection_indicator;
      TextView connectionIndicator = ViewBindings.findChildViewById(rootView, id);
      if (connectionIndicator == null) {
        break missingId;
      }

      id = R.id.data1;
      TextView data1 = ViewBindings.findChildViewById(rootView, id);
      if (data1 == null) {
        break missingId;
      }

      id = R.id.data2;
      TextView data2 = ViewBindings.findChildViewById(rootView, id);
      if (data2 == null) {
        break missingId;
      }

      id = R.id.data3;
      TextView data3 = ViewBindings.findChildViewById(rootView, id);
      if (data3 == null) {
        break missingId;
      }

      id = R.id.data4;
      TextView data4 = ViewBindings.findChildViewById(rootView, id);
      if (data4 == null) {
        break missingId;
      }

      id = R.id.debug_text;
      TextView debugText = ViewBindings.findChildViewById(rootView, id);
      if (debugText == null) {
        break missingId;
      }

      id = R.id.dist_last_regen_display;
      TextView distLastRegenDisplay = ViewBindings.findChildViewById(rootView, id);
      if (distLastRegenDisplay == null) {
        break missingId;
      }

      id = R.id.dpf_soot_display;
      TextView dpfSootDisplay = ViewBindings.findChildViewById(rootView, id);
      if (dpfSootDisplay == null) {
        break missingId;
      }

      // Containers are checked the same way as leaf views, so removing dtc_list_frame from the
      // layout makes binding fail at this point.
      id = R.id.dtc_list_frame;
      ConstraintLayout dtcListFrame = ViewBindings.findChildViewById(rootView, id);
      if (dtcListFrame == null) {
        break missingId;
      }

      id = R.id.dtc_list_label_stored;
      TextView dtcListLabelStored = ViewBindings.findChildViewById(rootView, id);
      if (dtcListLabelStored == null) {
        break missingId;
      }

      id = R.id.dtc_list_stored;
      ListView dtcListStored = ViewBindings.findChildViewById(rootView, id);
      if (dtcListStored == null) {
        break missingId;
      }

      id = R.id.egt1_temp_display;
      TextView egt1TempDisplay = ViewBindings.findChildViewById(rootView, id);
      if (egt1TempDisplay == null) {
        break missingId;
      }

      id = R.id.egt3_temp_display;
      TextView egt3TempDisplay = ViewBindings.findChildViewById(rootView, id);
      if (egt3TempDisplay == null) {
        break missingId;
      }

      id = R.id.egt4_temp_display;
      TextView egt4TempDisplay = ViewBindings.findChildViewById(rootView, id);
      if (egt4TempDisplay == null) {
        break missingId;
      }

      id = R.id.frameLayout1;
      ConstraintLayout frameLayout1 = ViewBindings.findChildViewById(rootView, id);
      if (frameLayout1 == null) {
        break missingId;
      }

      id = R.id.frameLayout2;
      ConstraintLayout frameLayout2 = ViewBindings.findChildViewById(rootView, id);
      if (frameLayout2 == null) {
        break missingId;
      }

      id = R.id.frameLayout3;
      ConstraintLayout frameLayout3 = ViewBindings.findChildViewById(rootView, id);
      if (frameLayout3 == null) {
        break missingId;
      }

      id = R.id.frameLayout4;
      ConstraintLayout frameLayout4 = ViewBindings.findChildViewById(rootView, id);
      if (frameLayout4 == null) {
        break missingId;
      }

      id = R.id.frameLayoutActiveRegen;
      ConstraintLayout frameLayoutActiveRegen = ViewBindings.findChildViewById(rootView, id);
      if (frameLayoutActiveRegen == null) {
        break missingId;
      }

      id = R.id.frameLayoutDpfSoot;
      ConstraintLayout frameLayoutDpfSoot = ViewBindings.findChildViewById(rootView, id);
      if (frameLayoutDpfSoot == null) {
        break missingId;
      }

      id = R.id.frameLayoutEgt1;
      ConstraintLayout frameLayoutEgt1 = ViewBindings.findChildViewById(rootView, id);
      if (frameLayoutEgt1 == null) {
        break missingId;
      }

      id = R.id.frameLayoutEgt3;
      ConstraintLayout frameLayoutEgt3 = ViewBindings.findChildViewById(rootView, id);
      if (frameLayoutEgt3 == null) {
        break missingId;
      }

      id = R.id.frameLayoutEgt4;
      ConstraintLayout frameLayoutEgt4 = ViewBindings.findChildViewById(rootView, id);
      if (frameLayoutEgt4 == null) {
        break missingId;
      }

      id = R.id.frameLayoutLastRegen;
      ConstraintLayout frameLayoutLastRegen = ViewBindings.findChildViewById(rootView, id);
      if (frameLayoutLastRegen == null) {
        break missingId;
      }

      id = R.id.frameLayoutTpms1;
      ConstraintLayout frameLayoutTpms1 = ViewBindings.findChildViewById(rootView, id);
      if (frameLayoutTpms1 == null) {
        break missingId;
      }

      id = R.id.frameLayoutTpms2;
      ConstraintLayout frameLayoutTpms2 = ViewBindings.findChildViewById(rootView, id);
      if (frameLayoutTpms2 == null) {
        break missingId;
      }

      id = R.id.frameLayoutTpms3;
      ConstraintLayout frameLayoutTpms3 = ViewBindings.findChildViewById(rootView, id);
      if (frameLayoutTpms3 == null) {
        break missingId;
      }

      id = R.id.frameLayoutTpms4;
      ConstraintLayout frameLayoutTpms4 = ViewBindings.findChildViewById(rootView, id);
      if (frameLayoutTpms4 == null) {
        break missingId;
      }

      id = R.id.label1;
      TextView label1 = ViewBindings.findChildViewById(rootView, id);
      if (label1 == null) {
        break missingId;
      }

      id = R.id.label2;
      TextView label2 = ViewBindings.findChildViewById(rootView, id);
      if (label2 == null) {
        break missingId;
      }

      id = R.id.label3;
      TextView label3 = ViewBindings.findChildViewById(rootView, id);
      if (label3 == null) {
        break missingId;
      }

      id = R.id.label4;
      TextView label4 = ViewBindings.findChildViewById(rootView, id);
      if (label4 == null) {
        break missingId;
      }

      id = R.id.labelActiveRegen;
      TextView labelActiveRegen = ViewBindings.findChildViewById(rootView, id);
      if (labelActiveRegen == null) {
        break missingId;
      }

      id = R.id.labelDpfSoot;
      TextView labelDpfSoot = ViewBindings.findChildViewById(rootView, id);
      if (labelDpfSoot == null) {
        break missingId;
      }

      id = R.id.labelEgt1;
      TextView labelEgt1 = ViewBindings.findChildViewById(rootView, id);
      if (labelEgt1 == null) {
        break missingId;
      }

      id = R.id.labelEgt3;
      TextView labelEgt3 = ViewBindings.findChildViewById(rootView, id);
      if (labelEgt3 == null) {
        break missingId;
      }

      id = R.id.labelEgt4;
      TextView labelEgt4 = ViewBindings.findChildViewById(rootView, id);
      if (labelEgt4 == null) {
        break missingId;
      }

      id = R.id.labelLastRegen;
      TextView labelLastRegen = ViewBindings.findChildViewById(rootView, id);
      if (labelLastRegen == null) {
        break missingId;
      }

      id = R.id.labelTpms1;
      TextView labelTpms1 = ViewBindings.findChildViewById(rootView, id);
      if (labelTpms1 == null) {
        break missingId;
      }

      id = R.id.labelTpms2;
      TextView labelTpms2 = ViewBindings.findChildViewById(rootView, id);
      if (labelTpms2 == null) {
        break missingId;
      }

      id = R.id.labelTpms3;
      TextView labelTpms3 = ViewBindings.findChildViewById(rootView, id);
      if (labelTpms3 == null) {
        break missingId;
      }

      id = R.id.labelTpms4;
      TextView labelTpms4 = ViewBindings.findChildViewById(rootView, id);
      if (labelTpms4 == null) {
        break missingId;
      }

      // Buttons are only looked up here; no click listeners are set in this class, so callers
      // attach behaviour after binding.
      id = R.id.readDTCs;
      Button readDTCs = ViewBindings.findChildViewById(rootView, id);
      if (readDTCs == null) {
        break missingId;
      }

      id = R.id.spinner;
      ProgressBar spinner = ViewBindings.findChildViewById(rootView, id);
      if (spinner == null) {
        break missingId;
      }

      id = R.id.start_text;
      TextView startText = ViewBindings.findChildViewById(rootView, id);
      if (startText == null) {
        break missingId;
      }

      // Worked example: if the layout has every view up to start_text but none with id stop, id
      // holds R.id.stop at the break, and the exception message ends in id/stop.
      id = R.id.stop;
      Button stop = ViewBindings.findChildViewById(rootView, id);
      if (stop == null) {
        break missingId;
      }

      // This toolbar must be a MaterialToolbar, whereas ActivitySettingsBinding binds its view of
      // the same id name as an androidx Toolbar, so each layout fixes its own class.
      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tpms1_display;
      TextView tpms1Display = ViewBindings.findChildViewById(rootView, id);
      if (tpms1Display == null) {
        break missingId;
      }

      id = R.id.tpms2_display;
      TextView tpms2Display = ViewBindings.findChildViewById(rootView, id);
      if (tpms2Display == null) {
        break missingId;
      }

      id = R.id.tpms3_display;
      TextView tpms3Display = ViewBindings.findChildViewById(rootView, id);
      if (tpms3Display == null) {
        break missingId;
      }

      // This is the last check; reaching the return below means every lookup above found its view.
      id = R.id.tpms4_display;
      TextView tpms4Display = ViewBindings.findChildViewById(rootView, id);
      if (tpms4Display == null) {
        break missingId;
      }

      // The argument order must follow the constructor's parameter list exactly. The cast of
      // rootView happens only here, after all lookups have succeeded.
      return new ActivityMainBinding((ConstraintLayout) rootView, activeRegenDisplay, bottomNav,
          clearDTCs, connectionIndicator, data1, data2, data3, data4, debugText,
          distLastRegenDisplay, dpfSootDisplay, dtcListFrame, dtcListLabelStored, dtcListStored,
          egt1TempDisplay, egt3TempDisplay, egt4TempDisplay, frameLayout1, frameLayout2,
          frameLayout3, frameLayout4, frameLayoutActiveRegen, frameLayoutDpfSoot,
          frameLayoutEgt1, frameLayoutEgt3, frameLayoutEgt4, frameLayoutLastRegen,
          frameLayoutTpms1, frameLayoutTpms2, frameLayoutTpms3, frameLayoutTpms4, label1, label2,
          label3, label4, labelActiveRegen, labelDpfSoot, labelEgt1, labelEgt3, labelEgt4,
          labelLastRegen, labelTpms1, labelTpms2, labelTpms3, labelTpms4, readDTCs, spinner,
          startText, stop, toolbar, tpms1Display, tpms2Display, tpms3Display, tpms4Display);
    }
    // getResourceName gives the full name in the form package:id/entry, which reads better in the
    // message than the bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    // An unchecked NullPointerException, so callers need no try block, and a layout mismatch
    // surfaces as soon as binding is attempted.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
