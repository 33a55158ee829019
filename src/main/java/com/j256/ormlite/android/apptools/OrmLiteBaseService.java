/*
 * Service base that sets the volatile helper from OpenHelperManager in onCreate, when it is still
 * null, before super.onCreate. After super.onDestroy it releases the helper and nulls the field.
 */
package com.j256.ormlite.android.apptools;

import android.app.Service;

public abstract class OrmLiteBaseService<H extends OrmLiteSqliteOpenHelper> extends Service {

    public volatile H helper;

    @Override
    public final void onCreate() {
        if (this.helper == null) {
            this.helper = (H) OpenHelperManager.getHelper(this);
        }
        super.onCreate();
    }

    /**
     * Destroy the service and release the database helper.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        OpenHelperManager.releaseHelper();
        helper = null;
    }
}
