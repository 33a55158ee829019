/*
 * Lists two entries that open PrivacyUriActivity, one with the privacy policy URL and title from
 * string resources and one with the user agreement's. Each passes a numeric value and this package
 * name. As a BackImeBaseActivity, it notifies the launching receiver when destroyed.
 */
package com.brirevan.xtcime.activity;

import android.os.Bundle;
import android.view.View;

import com.brirevan.ui.widget.item.clickScale.RightIconItem;
import com.brirevan.ui.widget.privacy.PrivacyUriActivity;
import com.brirevan.xtcime.R;

public class SettingsActivity extends BackImeBaseActivity {
    public RightIconItem privacyPolicyItem;
    public RightIconItem userAgreementItem;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_layout);

        privacyPolicyItem = this.findViewById(R.id.privacy_policy_item);
        userAgreementItem = this.findViewById(R.id.user_agreement_item);

        privacyPolicyItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // URL and title come from string resources, not from the manifest meta-data that
                // PrivacyActivity reads.
                PrivacyUriActivity.launch(SettingsActivity.this, getString(R.string.privacy_url),
                    getString(R.string.privacy_dialog_privacy),
                    2, SettingsActivity.this.getPackageName());
            }

        });
        userAgreementItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Differs from the privacy entry only in its resources and the number passed, 1
                // instead of 2.
                PrivacyUriActivity.launch(SettingsActivity.this, getString(R.string.agreement_url),
                    getString(R.string.privacy_dialog_agreement),
                    1, SettingsActivity.this.getPackageName());
            }
        });
    }
}
