/*
 * Checks the runtime permissions from the "permissions" extra, defaulting to RECORD_AUDIO, and
 * finishes at once when all are granted. Otherwise it asks the system for the whole list and
 * finishes after the answer, whatever it is. Finishing reaches the base class's onDestroy, which
 * notifies the caller's receiver.
 */
package com.brirevan.xtcime.activity;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.brirevan.xtcime.R;

public class RequestPermissionActivity extends BackImeBaseActivity {

    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.request_permission_layout);
        String[] permissions = this.getIntent().getStringArrayExtra("permissions");
        if(permissions == null) {
            permissions = new String[]{"android.permission.RECORD_AUDIO"};
        }

        boolean bGranted = true;
        Context appContext = this.getApplicationContext();
        // With no application context nothing is checked and bGranted stays true, so the activity
        // just finishes.
        if(appContext != null) {
            int length = permissions.length;

            for(int i = 0; i < length; ++i) {
                // The && stops checking after the first denial, and any
                // denial requests the whole array again.
                bGranted = bGranted && appContext.checkSelfPermission(permissions[i]) == PackageManager.PERMISSION_GRANTED;
            }
        }

        if(bGranted) {
            this.finish();
        } else {
            // Request code 100 is matched in onRequestPermissionsResult.
            this.requestPermissions(permissions, 100);
        }

    }

    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults are not read here; only the request code decides whether to finish.
        if(requestCode == 100) {
            this.finish();
        }

    }
}
