/*
 * Base Activity that fetches a database helper from OpenHelperManager in onCreate, only while the
 * volatile helper field is still null, before calling super. onDestroy calls super, releases the
 * helper, traces it and nulls the field. Both lifecycle methods are final, so subclasses read
 * helper rather than override them.
 */
package com.j256.ormlite.android.apptools;

import android.app.Activity;
import android.os.Bundle;

import com.j256.ormlite.logger.Logger;
import com.j256.ormlite.logger.LoggerFactory;

public abstract class OrmLiteBaseActivity<H extends OrmLiteSqliteOpenHelper> extends Activity {
    public static Logger LOG = LoggerFactory.getLogger(OrmLiteBaseActivity.class);

    public volatile H helper;

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        if (this.helper == null) {
            // Unchecked cast: the helper's real type is whatever OpenHelperManager returns for
            // this context.
            H databaseHelper = (H) OpenHelperManager.getHelper(this);
            LOG.trace(this,
                databaseHelper, "{}: got new helper {} from OpenHelperManager");
            this.helper = databaseHelper;
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        H temp = helper;
        OpenHelperManager.releaseHelper();
        LOG.trace(this,
            temp,
            "{}: helper {} was released, set to null");
        helper = null;
    }

    @Override
    public final String toString() {
        return getClass().getSimpleName() + '@' + Integer.toHexString(super.hashCode());
    }
}
