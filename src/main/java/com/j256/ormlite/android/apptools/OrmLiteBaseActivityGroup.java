/*
 * Same helper lifecycle for ActivityGroup: onCreate fetches a helper if none is set and then calls
 * super; onDestroy calls super, releases the helper and nulls the field.
 */
package com.j256.ormlite.android.apptools;

import android.app.ActivityGroup;
import android.os.Bundle;

public abstract class OrmLiteBaseActivityGroup<H extends OrmLiteSqliteOpenHelper> extends ActivityGroup {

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
