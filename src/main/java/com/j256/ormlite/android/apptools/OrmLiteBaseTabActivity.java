/*
 * TabActivity variant: final onCreate fills a null helper before super runs; final onDestroy calls
 * super, releases the helper and clears the field.
 */
package com.j256.ormlite.android.apptools;

import android.app.TabActivity;
import android.os.Bundle;

public abstract class OrmLiteBaseTabActivity<H extends OrmLiteSqliteOpenHelper> extends TabActivity {

    public volatile H helper;

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        if (this.helper == null) {
            this.helper = (H) OpenHelperManager.getHelper(this);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        OpenHelperManager.releaseHelper();
        helper = null;
    }
}
