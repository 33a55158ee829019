/*
 * Stores recommended GIF records in a local ORMLite-backed table, inserting new rows or updating
 * existing ones matched by server id. A lazily created singleton holds DAOs for the GIF and
 * face-emoji tables, both built on the application context. The upsert is synchronized, so
 * concurrent calls on the singleton cannot interleave the lookup and the write for one server id.
 */
package ime.sync;

import app.util.Logger;

import android.content.Context;
import android.text.TextUtils;

import com.brirevan.xtcime.database.DbFaceEmoji;
import com.brirevan.xtcime.database.DbRecommendGif;

import db.BaseDao;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

import com.j256.ormlite.stmt.QueryBuilder;

public final class RecommendGifSync {
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * instance to other threads.
     */
    public static volatile RecommendGifSync instance;
    public String expireTimeField;
    public BaseDao<DbRecommendGif> gifDao;
    public String serverIdField;
    public Context context;
    public BaseDao<DbFaceEmoji> emojiDao;
    public String sortField;

    /**
     * The context passed on the first call decides the instance; later calls ignore their
     * argument.
     */
    public static RecommendGifSync getInstance(Context context) {
        if (instance == null) {
            synchronized (RecommendGifSync.class) {
                if (instance == null) {
                    instance = new RecommendGifSync(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public RecommendGifSync(Context context) {
        this.serverIdField = "serverId";
        this.sortField = "sort";
        this.expireTimeField = "expireTime";
        this.context = context;
        gifDao = new BaseDao<>(context, DbRecommendGif.class);
        emojiDao = new BaseDao<>(this.context, DbFaceEmoji.class);
    }

    /**
     * A null or empty list does nothing, and elements must be DbRecommendGif or the cast throws.
     */
    public final synchronized void upsertRecommendGifs(final List list) {
        if (list == null || list.isEmpty()) {
            return;
        }

        for (Iterator iterator = list.iterator(); iterator.hasNext();) {
            DbRecommendGif gif = (DbRecommendGif) iterator.next();
            // Entries with an empty url are skipped and never stored.
            if (TextUtils.isEmpty(gif.url))
                continue;
            BaseDao dao = gifDao;
            String serverId = gif.getServerId();
            // Look up an existing row with the same server id
            QueryBuilder query = dao.dao.queryBuilder();
            Object existing;
            try {
                query.where().eq("serverId", serverId);
                existing = dao.dao.queryForFirst(query.prepare());
            } catch (SQLException e) {
                Logger.error("OrmLiteDao", e);
                existing = null;
            }
            if (existing != null)
                gifDao.updateBy(gif, gif.getServerId(), "serverId");
            else {
                try {
                    gifDao.dao.create(gif);
                } catch (SQLException e) {
                    Logger.error("OrmLiteDao", e);
                }
            }
        }
    }

    public RecommendGifSync() {}
}
