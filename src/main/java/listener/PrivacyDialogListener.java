/*
 * Carries out the privacy dialog's actions for one PrivacyActivity. Agree records consent and
 * notifies the activity's result receiver before finishing. The three link handlers open the QR
 * code screen, each with its own URL, title and kind number.
 */
package listener;

import android.content.Context;

import com.brirevan.ui.widget.privacy.PrivacyUriActivity;
import com.brirevan.xtcime.R;
import com.brirevan.xtcime.activity.PrivacyActivity;

import privacy.PrivacyInfo;

/**
 * What the privacy consent dialog's buttons and links do. Agree stores pref privacy_allowed, tells
 * the keyboard (the result receiver it passed, code 1) and closes; disagree only closes, so the
 * keyboard stays hidden. The links open the QR code screen of their URL.
 */
public final class PrivacyDialogListener {
    public final PrivacyActivity activity;

    public PrivacyDialogListener(PrivacyActivity activity) {
        this.activity = activity;
    }

    public void onAgree() {
        // commit writes synchronously, so the flag is stored before the receiver is told.
        activity.getApplicationContext().getSharedPreferences("xtcime_sp", Context.MODE_PRIVATE)
                .edit().putBoolean("privacy_allowed", true).commit();
        if (activity.resultReceiver != null) {
            // Sent with a null bundle; with no receiver, consent is still stored and the screen
            // still closes.
            activity.resultReceiver.send(1, null);
        }
        activity.finish();
    }

    public void onDisagree() {
        // Stores nothing, so the consent flag keeps whatever value it had before.
        activity.finish();
    }

    public void onPrivacyClick(PrivacyInfo info) {
        // Each link passes its own URL field, its own title string and its own kind number, along
        // with the package name from the info.
        PrivacyUriActivity.launch(activity, info.privacyUrl, activity.getString(R.string.privacy_dialog_privacy),
                2, info.packageName);
    }

    public void onAgreementClick(PrivacyInfo info) {
        PrivacyUriActivity.launch(activity, info.agreementUrl, activity.getString(R.string.privacy_dialog_agreement),
                1, info.packageName);
    }

    public void onDisclaimerClick(PrivacyInfo info) {
        PrivacyUriActivity.launch(activity, info.disclaimerUrl, activity.getString(R.string.privacy_dialog_disclaimer),
                3, info.packageName);
    }
}
