/*
 * Builds the function panel whose entries open the face-suggest, AI-translate and settings
 * activities. The constructor reads the xtcime_sp preferences once. A module switch decides
 * whether an entry is shown, and the module switch together with a local switch decides whether it
 * is drawn selected. It then rewires the constraints of the shown entries around btn_return so the
 * layout follows which entries exist. Each entry's click goes through onClick to launchActivity.
 */
package app.keyboard.ui;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import app.util.Logger;

import com.brirevan.xtcime.R;
import com.brirevan.xtcime.XtcIme;
import com.brirevan.xtcime.activity.AiTranslateSettingActivity;
import com.brirevan.xtcime.activity.FaceSuggestSettingActivity;
import com.brirevan.xtcime.activity.SettingsActivity;

import receiver.PermissionResultReceiver;

public final class FunctionSwitchView extends FourWaySwipeFrameLayout implements
    View.OnClickListener {

  public Context context;
  public ConstraintLayout rootLayout;
  public LinearLayout faceSuggestEntry;
  public LinearLayout aiTranslateEntry;
  public LinearLayout settingsEntry;

  public XtcIme ime;

  public FunctionSwitchView(Context context) {
    super(context);

    // The cast requires this view to be created with the XtcIme service as its context; any other
    // context throws ClassCastException.
    this.ime = (XtcIme) context;
    this.context = context;

    LayoutInflater.from(context).inflate(R.layout.view_function_switch, this);

    rootLayout = findViewById(R.id.container_switches);
    faceSuggestEntry = findViewById(R.id.face_suggest_switch);
    aiTranslateEntry = findViewById(R.id.ai_translate_switch);
    settingsEntry = findViewById(R.id.settings_switch);

    aiTranslateEntry.setOnClickListener(this);
    faceSuggestEntry.setOnClickListener(this);
    settingsEntry.setOnClickListener(this);

    // An entry is selected only when both of its switches are on. Face suggest defaults both to
    // true, so with nothing stored it is shown and selected. AI translate defaults both to false,
    // so it starts hidden and unselected. Example: a face-suggest module switch of true with a
    // local switch of false leaves the entry visible but unselected.
    if (context.getApplicationContext().getSharedPreferences("xtcime_sp", Context.MODE_PRIVATE)
        .getBoolean("face_suggest_module_switch", true)
        && context.getApplicationContext()
        .getSharedPreferences("xtcime_sp", Context.MODE_PRIVATE)
        .getBoolean("face_suggest_local_switch", true)) {
      faceSuggestEntry.setSelected(true);
    } else {
      faceSuggestEntry.setSelected(false);
    }

    if (context.getApplicationContext()
        .getSharedPreferences("xtcime_sp", Context.MODE_PRIVATE)
        .getBoolean("ai_trans_module_switch", false)
        && context.getApplicationContext()
        .getSharedPreferences("xtcime_sp", Context.MODE_PRIVATE)
        .getBoolean("ai_trans_local_switch", false)) {
      aiTranslateEntry.setSelected(true);
    } else {
      aiTranslateEntry.setSelected(false);
    }

    // Visibility follows only the module switch; the local switch changes just the selected look.
    // These values are read only in this constructor, so a later change to the preferences appears
    // only in a newly built panel.
    if (context.getApplicationContext()
        .getSharedPreferences("xtcime_sp", Context.MODE_PRIVATE)
        .getBoolean("face_suggest_module_switch", true)) {
      faceSuggestEntry.setVisibility(View.VISIBLE);
    } else {
      faceSuggestEntry.setVisibility(View.GONE);
    }

    if (context.getApplicationContext()
        .getSharedPreferences("xtcime_sp", Context.MODE_PRIVATE)
        .getBoolean("ai_trans_module_switch", false)) {
      aiTranslateEntry.setVisibility(View.VISIBLE);
    } else {
      aiTranslateEntry.setVisibility(View.GONE);
    }

    // Visibility is read back from the views just set, so the four layout cases below follow the
    // same module switches.
    boolean faceSuggestVisible = faceSuggestEntry.getVisibility() == View.VISIBLE;
    boolean translateVisible = aiTranslateEntry.getVisibility() == View.VISIBLE;
    ConstraintSet constraintSet = new ConstraintSet();
    constraintSet.clone(rootLayout);
    Logger.info("FunctionSwitchView", "updateConstraintsLayout, faceSuggestVisible: " +
        faceSuggestVisible + ", aiTranslateVisible: " + translateVisible);
    // Re-arrange the entries depending on which of them are visible
    if (faceSuggestVisible) {
      // Both entries are shown here. AI translate goes margin_40 below btn_return at the parent's
      // end. Settings goes below face suggest, aligned to its start and end. Clearing AI
      // translate's start and bottom removes any other anchor, so its top and end connections
      // alone place it.
      if (translateVisible) {
        constraintSet.connect(R.id.ai_translate_switch, ConstraintSet.TOP, R.id.btn_return, ConstraintSet.BOTTOM,
            (int) getResources().getDimension(R.dimen.margin_40));
        constraintSet.connect(R.id.ai_translate_switch, ConstraintSet.END, ConstraintSet.PARENT_ID,
            ConstraintSet.END);
        constraintSet.connect(R.id.settings_switch, ConstraintSet.TOP, R.id.face_suggest_switch, ConstraintSet.BOTTOM,
            (int) getResources().getDimension(R.dimen.margin_40));
        constraintSet.connect(R.id.settings_switch, ConstraintSet.START,
            R.id.face_suggest_switch, ConstraintSet.START);
        constraintSet.connect(R.id.settings_switch, ConstraintSet.END,
            R.id.face_suggest_switch, ConstraintSet.END);
        constraintSet.clear(R.id.ai_translate_switch, ConstraintSet.START);
        constraintSet.clear(R.id.ai_translate_switch, ConstraintSet.BOTTOM);
      } else {
        // Only face suggest is shown. Settings takes the slot below btn_return at the parent's
        // end, with its start anchor cleared.
        constraintSet.connect(R.id.settings_switch, ConstraintSet.TOP, R.id.btn_return, ConstraintSet.BOTTOM,
            (int) getResources().getDimension(R.dimen.margin_40));
        constraintSet.connect(R.id.settings_switch, ConstraintSet.END, ConstraintSet.PARENT_ID,
            ConstraintSet.END);
        constraintSet.clear(R.id.settings_switch, ConstraintSet.START);
      }
      // Shared by both face-suggest cases: settings keeps only its top connection vertically.
      constraintSet.clear(R.id.settings_switch, ConstraintSet.BOTTOM);
    } else {
      int margin = (int) getResources().getDimension(R.dimen.margin_40);
      // Neither optional entry is shown, so settings sits alone below btn_return at the parent's
      // start.
      if (!translateVisible) {
        constraintSet
            .connect(R.id.settings_switch, ConstraintSet.TOP, R.id.btn_return, ConstraintSet.BOTTOM, margin);
        constraintSet
            .connect(R.id.settings_switch, ConstraintSet.START, ConstraintSet.PARENT_ID,
                ConstraintSet.START);
        constraintSet.clear(R.id.settings_switch, ConstraintSet.BOTTOM);
        constraintSet.clear(R.id.settings_switch, ConstraintSet.END);
      } else {
        // Only AI translate is shown. It takes the start side and settings the end side, both
        // margin_40 below btn_return, with the opposite horizontal anchors cleared.
        constraintSet.connect(R.id.ai_translate_switch, ConstraintSet.TOP, R.id.btn_return, ConstraintSet.BOTTOM, margin);
        constraintSet
            .connect(R.id.ai_translate_switch, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
        constraintSet
            .connect(R.id.settings_switch, ConstraintSet.TOP, R.id.btn_return, ConstraintSet.BOTTOM, (int) getResources().getDimension(R.dimen.margin_40));
        constraintSet
            .connect(R.id.settings_switch, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
        constraintSet.clear(R.id.ai_translate_switch, ConstraintSet.BOTTOM);
        constraintSet.clear(R.id.ai_translate_switch, ConstraintSet.END);
        constraintSet.clear(R.id.settings_switch, ConstraintSet.START);
        constraintSet.clear(R.id.settings_switch, ConstraintSet.BOTTOM);
      }
    }
    // applyTo writes the connections into the children's layout params, and requestLayout then
    // lays them out again with the new anchors.
    constraintSet.applyTo(rootLayout);
    rootLayout.setConstraintSet(null);
    rootLayout.requestLayout();
  }

  /**
   * Does nothing when ime or its handler is null. NEW_TASK is required because the context is a
   * service, not an activity. The activity receives a PermissionResultReceiver bound to the keyboard's
   * handler.
   */
  public final void launchActivity(Class<?> cls) {
    if (ime != null && ime.handler != null) {
      Intent intent = new Intent(context, cls);
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      PermissionResultReceiver resultReceiver = new PermissionResultReceiver(ime.handler);
      intent.putExtra("back_ime_result_receiver", resultReceiver);
      context.startActivity(intent);
    }
  }

  /**
   * Swiping down or right closes the panel and shows the keyboard again. Swiping left or up does nothing.
   */
  @Override
  public final void onSwipeDown() {
    if (ime != null) {
      ime.updateFunctionPanel(false, false);
    }
  }

  @Override
  public final void onSwipeRight() {
    if (ime != null) {
      ime.updateFunctionPanel(false, false);
    }
  }

  @Override
  public final void onSwipeLeft() {

  }

  @Override
  public final void onSwipeUp() {

  }

  @Override
  public final void onClick(View v) {
    // Only the three entries registered in the constructor arrive here. Each opens its own
    // activity, and any other id is ignored.
    switch (v.getId()) {
      case R.id.face_suggest_switch:
        launchActivity(FaceSuggestSettingActivity.class);
        break;
      case R.id.settings_switch:
        launchActivity(SettingsActivity.class);
        break;
      case R.id.ai_translate_switch:
        launchActivity(AiTranslateSettingActivity.class);
        break;
    }
  }
}
