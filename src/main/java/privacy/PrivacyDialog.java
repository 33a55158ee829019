/*
 * Shows the full-screen privacy consent dialog and turns clicks on its views into
 * PrivacyDialogListener calls. The caller sets listener, info and the two link views and routes
 * their clicks to onClick. Buttons dismiss the dialog before deciding; links leave it open.
 */
package privacy;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brirevan.ui.widget.button.DoubleFlatButton;
import com.brirevan.xtcime.R;

import java.util.List;

import listener.PrivacyDialogListener;

/**
 * The privacy consent dialog (layout privacy_dialog_layout). Its caller fills the texts and sections
 * and routes the clicks of the icon, the links and the two buttons here; each goes to the
 * {@link PrivacyDialogListener}. Backing out of the dialog counts as disagreeing.
 */
public final class PrivacyDialog extends Dialog implements View.OnClickListener {
  /**
   * When null, onClick ignores every view and a cancel does nothing.
   */
  public PrivacyDialogListener listener;
  public PrivacyInfo info;
  public View agreementView;
  /**
   * Compared by identity in onClick, so they must be the same view objects whose clicks are routed
   * here.
   */
  public View disclaimerView;

  public PrivacyDialog(Context context) {
    super(context, android.R.style.Theme_Material_NoActionBar_Fullscreen);
    setContentView(R.layout.privacy_dialog_layout);
    // Touches outside do not close the dialog; the back key still cancels it, which leads to
    // onDisagree.
    setCanceledOnTouchOutside(false);
    setOnCancelListener(new DialogInterface.OnCancelListener() {
      @Override
      public void onCancel(DialogInterface dialog) {
        if (listener != null) {
          // Dismissing the dialog does not run this listener, so the buttons' own onDisagree or
          // onAgree calls are never doubled.
          listener.onDisagree();
        }
      }
    });
  }

  /** One text row per entry, appended to the section's layout. */
  public static void addPermissionItems(Context context, LinearLayout layout, List<String> permissions) {
    LayoutInflater inflater = LayoutInflater.from(context);
    for (String permission : permissions) {
      // Inflated against the layout without attaching, so the item gets the parent's layout
      // params, and then added explicitly.
      TextView item = (TextView) inflater.inflate(R.layout.privacy_permission_item, layout, false);
      item.setText(permission);
      layout.addView(item);
    }
  }

  @Override
  public void onClick(View view) {
    if (listener == null) {
      return;
    }
    // Looked up on each click; the left button means disagree, and either the right area or the
    // right button means agree.
    DoubleFlatButton button = findViewById(R.id.double_button);
    if (view == button.getLeftButton()) {
      // Dismissed before the listener runs, because the listener finishes the activity.
      dismiss();
      listener.onDisagree();
    } else if (view == button.getRightArea() || view == button.getRightButton()) {
      dismiss();
      listener.onAgree();
    } else if (view.getId() == R.id.icon) {
      listener.onPrivacyClick(info);
    } else if (view == agreementView) {
      listener.onAgreementClick(info);
    } else if (view == disclaimerView) {
      listener.onDisclaimerClick(info);
    }
  }
}
