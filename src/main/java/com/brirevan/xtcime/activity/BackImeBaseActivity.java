/*
 * Base for settings screens launched with a "back_ime_result_receiver" extra; when the activity is
 * destroyed it sends result code 1 with no data to that receiver, if one was passed.
 */
package com.brirevan.xtcime.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.ResultReceiver;

public class BackImeBaseActivity extends Activity {
    public ResultReceiver resultReceiver;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.resultReceiver = this.getIntent().getParcelableExtra("back_ime_result_receiver");
    }

    public final void onDestroy() {
        super.onDestroy();
        if(this.resultReceiver != null) {
            this.resultReceiver.send(1, null);
        }
    }
}
