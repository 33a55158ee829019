/*
 * Shows the privacy consent dialog for the IME unless the "privacy_allowed" preference is already
 * true, in which case the activity finishes at once. makePrivacyDialog builds a PrivacyInfo from
 * the package label, its manifest meta-data (document URLs and a JSON list of required
 * permissions) and its requested permissions. It sorts the permissions into required, optional and
 * other groups, then fills and wires the dialog's views. PrivacyDialogListener receives the
 * dialog's outcome, and onDestroy dismisses a dialog still showing.
 */
package com.brirevan.xtcime.activity;

import app.util.Logger;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.brirevan.ui.widget.button.DoubleFlatButton;
import com.brirevan.xtcime.R;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import privacy.PrivacyDialog;

import privacy.PrivacyInfo;

import listener.PrivacyDialogListener;

import ui.animation.PrivacyPermissions;

import ui.animation.StringListToken;

import asr.support.ModuleSwitchSync;

/** ime隐私协议页面 */
public class PrivacyActivity extends Activity {
    /**
     * Kept so onDestroy can dismiss it; it stays null when the activity finished without showing
     * it.
     */
    public PrivacyDialog privacyDialog;
    public ModuleSwitchSync appHolder;
    public ResultReceiver resultReceiver;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privacy_layout);

        appHolder = new ModuleSwitchSync(this, 2);
        resultReceiver = getIntent().getParcelableExtra("back_ime_result_receiver");
        boolean privacyAllowed = appHolder.context.getSharedPreferences("xtcime_sp", 0)
            .getBoolean("privacy_allowed", false);
        if (privacyAllowed) {
            // Consent was already given, so nothing is shown.
            finish();
        } else {
            showPrivacyDialog();
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (privacyDialog != null) {
            // Dismissing before the activity goes away avoids leaking the dialog window.
            privacyDialog.dismiss();
        }
    }

    private void showPrivacyDialog() {
        PrivacyDialogListener dialogListener = new PrivacyDialogListener(this);
        String packageName = getPackageName();
        // Built with this activity as context, so the dialog lives in this activity's window.
        privacyDialog = makePrivacyDialog(PrivacyActivity.this, dialogListener, packageName);
        privacyDialog.show();
    }

    private PrivacyDialog makePrivacyDialog(Context context, PrivacyDialogListener dialogListener, String packageName) {
        // Falls back to the context's own package when no name is given.
        if (TextUtils.isEmpty(packageName)) {
            packageName = context.getPackageName();
        }
        PrivacyInfo privacyBean = new PrivacyInfo();
        privacyBean.packageName = packageName;
        List<String> allPermissions = new ArrayList();
        List<String> optionalPermissions = new ArrayList();
        List<String> mustPermissions = new ArrayList();
        String appName = null;
        PackageManager pm = context.getPackageManager();
        try {
            // If the package is not found, appName stays null, and the summary line later passes
            // that null to MessageFormat.
            appName = pm.getApplicationLabel(pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA)).toString();
        } catch (PackageManager.NameNotFoundException e) {
            // the app name stays null
        }
        privacyBean.appName = appName;
        PackageManager packageManager = context.getPackageManager();
        try {
            // Fetched with permission and meta-data flags; a missing package skips all grouping,
            // so the dialog gets only the summary and empty lists.
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS | PackageManager.GET_META_DATA);
            if (packageInfo != null && packageInfo.requestedPermissions != null) {

                // applicationInfo carries the manifest meta-data requested through GET_META_DATA.
                Bundle metaData = packageInfo.applicationInfo.metaData;
                List<String> metaRequiredPermissions = new ArrayList();
                if (metaData != null) {
                    // Each URL is copied only when present; the agreement and disclaimer values
                    // later decide whether their links are shown.
                    String url = metaData.getString("privacy_url");
                    if (url != null) {
                        privacyBean.privacyUrl = url;
                    }
                    url = metaData.getString("agreement_url");
                    if (url != null) {
                        privacyBean.agreementUrl = url;
                    }
                    url = metaData.getString("disclaimer_url");
                    if (url != null) {
                        privacyBean.disclaimerUrl = url;
                    }
                    Gson gson = new Gson();
                    String requiredJson = metaData.getString("required_permissions");
                    // Parses the meta-data string as a JSON array of permission names, such as
                    // ["android.permission.CAMERA"]; Gson returns null for a null string, which
                    // leaves the required list empty.
                    List requiredList = gson.fromJson(requiredJson, new StringListToken().getType());
                    if (requiredList != null) {
                        metaRequiredPermissions.addAll(requiredList);
                    }
                }
                String[] requestedPermissions = packageInfo.requestedPermissions;
                int count = requestedPermissions.length;
                for (int index = 0; index < count; ++index) {
                    String requested = requestedPermissions[index];
                    PermissionInfo info = null;

                    try {
                        // A permission the system does not know leaves info null, which excludes
                        // it below.
                        info = packageManager.getPermissionInfo(requested, 0);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }

                    // listed permissions and dangerous ones (protection level 1)
                    boolean shown = info != null && PrivacyPermissions.names.contains(info.name) || info != null && (info.protectionLevel & PermissionInfo.PROTECTION_MASK_BASE) == PermissionInfo.PROTECTION_DANGEROUS;
                    if (shown) {
                        String name = "";
                        ArrayList<String> permissionNames = PrivacyPermissions.names;
                        // Only permissions in PrivacyPermissions.names get a row, because the
                        // label is taken from the same position in R.array.permission_description,
                        // so that array needs an entry for every listed name; a dangerous
                        // permission outside the list passes the check above but adds nothing.
                        if (permissionNames.contains(info.name)) {
                            int i = -1;
                            name = info.name;
                            String[] descriptions = context.getResources().getStringArray(R.array.permission_description);
                            i = permissionNames.indexOf(name);
                            String permissionName = null;
                            // permissionName is null at this point, so the description text
                            // becomes the label.
                            if (TextUtils.isEmpty(permissionName)) {
                                permissionName = descriptions[i];
                            } else {
                                permissionName = String.format(context.getResources().getString(R.string.privacy_dialog_declare),
                                    descriptions[i], null);
                            }

                            boolean dangerous = (info.protectionLevel & PermissionInfo.PROTECTION_MASK_BASE) == PermissionInfo.PROTECTION_DANGEROUS;
                            // Dangerous permissions not named in the meta-data list become
                            // optional, and dangerous ones named there become required; a label
                            // already in a list is not added again.
                            if (dangerous && !metaRequiredPermissions.contains(info.name)) {
                                if (!optionalPermissions.contains(permissionName)) {
                                    optionalPermissions.add(permissionName);
                                }
                            } else if (!mustPermissions.contains(permissionName) && (info.protectionLevel & PermissionInfo.PROTECTION_MASK_BASE) == PermissionInfo.PROTECTION_DANGEROUS) {
                                mustPermissions.add(permissionName);
                            }

                            boolean isDangerous = (info.protectionLevel & PermissionInfo.PROTECTION_MASK_BASE) == PermissionInfo.PROTECTION_DANGEROUS;
                            // Listed permissions that are not dangerous go to the third group, so
                            // each permission lands in at most one group.
                            if (!isDangerous && !allPermissions.contains(permissionName)) {
                                allPermissions.add(permissionName);
                            }
                        }
                    }
                }
                String facePermission;
                String asrPermission;
                // Two specific packages get the privacy_dialog_face_permission line added to the
                // required group, and the next check adds privacy_dialog_asr_permission for one
                // other package; both skip duplicates.
                if ("com.brirevan.weichat".equals(packageName) || "com.brirevan.moment".equals(packageName)) {
                    facePermission = context.getResources().getString(R.string.privacy_dialog_face_permission);
                    if (!mustPermissions.contains(facePermission)) {
                        mustPermissions.add(facePermission);
                    }
                }
                if ("com.brirevan.message".equals(packageName)) {
                    asrPermission = PrivacyActivity.this.getResources().getString(R.string.privacy_dialog_asr_permission);
                    if (!mustPermissions.contains(asrPermission)) {
                        mustPermissions.add(asrPermission);
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The lists are assigned even when the lookup failed, so the dialog always receives
        // non-null lists.
        privacyBean.allPermissions = allPermissions;
        privacyBean.optionalPermissions = optionalPermissions;
        privacyBean.requiredPermissions = mustPermissions;
        // An empty summary makes the dialog use the formatted title with the app name below.
        privacyBean.summary = "";
        String customAppName = null;
        // customAppName is null, so the package label read above is kept.
        if (!TextUtils.isEmpty(customAppName)) {
            privacyBean.appName = customAppName;
        }
        Logger.info("DialogUtil", "makePrivacyDialog() context = [" + context + "], packageName = [" + packageName + "], privacyBean = [" + privacyBean + "]");
        PrivacyDialog privacyDialog = new PrivacyDialog(context);
        privacyDialog.listener = dialogListener;
        privacyDialog.info = privacyBean;

        ((TextView) privacyDialog.findViewById(R.id.summary)).setText(privacyBean.summary.isEmpty() ? MessageFormat.format(privacyDialog.getContext().getString(R.string.privacy_dialog_title), privacyDialog.info.appName) : privacyBean.summary);

        // Each group's title and container stay hidden unless the group has entries; the rows are
        // added by PrivacyDialog.addPermissionItems.
        List<String> permissionInfo = privacyDialog.info.requiredPermissions;
        if (permissionInfo != null && !permissionInfo.isEmpty()) {
            TextView tv_title = privacyDialog.findViewById(R.id.permission_must_title);
            tv_title.setVisibility(View.VISIBLE);
            LinearLayout linearLayout = privacyDialog.findViewById(R.id.permission_must_layout);
            linearLayout.setVisibility(View.VISIBLE);
            PrivacyDialog.addPermissionItems(privacyDialog.getContext(), linearLayout, permissionInfo);
        }

        List<String> optionalPermission = privacyDialog.info.optionalPermissions;
        if (optionalPermission != null && !optionalPermission.isEmpty()) {
            TextView tv_title = privacyDialog.findViewById(R.id.permission_optional_title);
            tv_title.setVisibility(View.VISIBLE);
            LinearLayout linearLayout = privacyDialog.findViewById(R.id.permission_optional_layout);
            linearLayout.setVisibility(View.VISIBLE);
            PrivacyDialog.addPermissionItems(privacyDialog.getContext(), linearLayout, optionalPermission);
        }

        List<String> allPermission = privacyDialog.info.allPermissions;
        if (allPermission != null && !allPermission.isEmpty()) {
            TextView tv_title = privacyDialog.findViewById(R.id.permission_all_title);
            tv_title.setVisibility(View.VISIBLE);
            LinearLayout linearLayout = privacyDialog.findViewById(R.id.permission_all_layout);
            linearLayout.setVisibility(View.VISIBLE);
            PrivacyDialog.addPermissionItems(privacyDialog.getContext(), linearLayout, allPermission);
        }
        // The dialog itself is the click listener for the icon, the links and both buttons.
        privacyDialog.findViewById(R.id.icon).setOnClickListener(privacyDialog);
        // The agreement link is shown only for a non-empty agreement_url meta-data value.
        boolean noAgreementUrl = privacyBean.agreementUrl == null || privacyBean.agreementUrl.length() == 0;
        if (!noAgreementUrl) {
            privacyDialog.agreementView = privacyDialog.findViewById(R.id.agreement);
            privacyDialog.agreementView.setOnClickListener(privacyDialog);
            privacyDialog.agreementView.setVisibility(View.VISIBLE);
        }

        boolean noDisclaimerUrl = privacyBean.disclaimerUrl == null || privacyBean.disclaimerUrl.length() == 0;
        if (!noDisclaimerUrl) {
            privacyDialog.disclaimerView = privacyDialog.findViewById(R.id.disclaimer);
            privacyDialog.disclaimerView.setOnClickListener(privacyDialog);
            privacyDialog.disclaimerView.setVisibility(View.VISIBLE);
        }

        DoubleFlatButton button = privacyDialog.findViewById(R.id.double_button);
        button.getLeftButton().setText(
            R.string.privacy_dialog_disagree);
        button.getRightButton().setText(
            R.string.privacy_dialog_agree);
        button.getLeftButton().setOnClickListener(privacyDialog);
        // Agree is bound to the right area rather than the right button, while disagree is bound
        // to the left button itself.
        button.getRightArea().setOnClickListener(privacyDialog);

        return privacyDialog;
    }

}
