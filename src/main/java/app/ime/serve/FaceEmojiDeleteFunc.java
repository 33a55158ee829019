/*
 * Rx steps that keep the face emoji table and its image cache in line with server data, each
 * holding the RecommendGifSync singleton's monitor around DAO work. Type 0 replaces every row with
 * the given list and deletes cached image files that no listed emoji maps to. Type 1 reads all
 * rows. Any other type filters one DbFaceEmoji by expiry and deletes the row and its cached image
 * when it has expired.
 */
package app.ime.serve;

import app.util.Logger;
import app.sellatro.ImageLoader;
import ime.sync.RecommendGifSync;

import android.content.Context;
import android.text.TextUtils;

import com.brirevan.xtcime.bean.ImageEffectTime;
import com.brirevan.xtcime.database.DbFaceEmoji;

import com.j256.ormlite.stmt.DeleteBuilder;

import java.io.File;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

import rx.functions.Func1;

public final class FaceEmojiDeleteFunc
        implements Func1 {
    /**
     * 0 replaces and prunes, 1 queries, and every other value runs the expiry check after the
     * switch.
     */
    public final int type;
    public final FaceEmojiServeImpl service;

    public FaceEmojiDeleteFunc(FaceEmojiServeImpl faceEmojiServeImpl, int type) {
        this.type = type;
        service = faceEmojiServeImpl;
    }

    @Override
    public final Object call(Object obj) {
        switch (type) {
            case 0:
                FaceEmojiServeImpl faceEmojiServe = service;
                List list = (List) obj;
                RecommendGifSync recommendGifSync = RecommendGifSync.getInstance(faceEmojiServe.context);
                boolean flag = false;
                // Locking the singleton serializes this clear-and-insert with other DAO work that
                // locks the same object.
                synchronized (recommendGifSync) {
                    // A null or empty list leaves the table as it is.
                    if (list != null && !list.isEmpty()) {
                        DeleteBuilder deleteBuilder = recommendGifSync.emojiDao.dao.deleteBuilder();
                        int deleteCount;
                        try {
                            // A failed clear is logged and counted as 0; insertAll still runs, and
                            // its result only reaches the log.
                            deleteCount = deleteBuilder.delete();
                        } catch (SQLException sqlexception) {
                            Logger.logError("clear table data error ", sqlexception);
                            deleteCount = 0;
                        }
                        Logger.log("DataServiceImpl", (new StringBuilder()).append("deleteAllAndInsertFaceEmoji deleteCount:").append(deleteCount).append(", ret:").append(recommendGifSync.emojiDao.insertAll(list)).toString());
                    }
                }
                String emojiDirPath = Logger.getFaceEmojiDir(faceEmojiServe.context);
                File emojiDir = new File(emojiDirPath);
                File[] cachedFiles = emojiDir.listFiles();
                // A null list, like the table, leaves the cached files as they are.
                if (list != null && cachedFiles != null && cachedFiles.length > 0) {
                    // Each cached file name is compared with the cache key of every listed emoji,
                    // and flag stays true only if none matches. An empty but non-null list matches
                    // nothing, so every cached file is deleted.
                    for (int i = 0; i < cachedFiles.length; i++) {
                        File cachedFile = cachedFiles[i];
                        String fileName = cachedFile.getName();
                        flag = true;
                        Iterator iterator = list.iterator();
                        do {
                            if (!iterator.hasNext()) {
                                break;
                            }
                            // Entries with no ImageEffectTime cannot produce a key and are
                            // skipped.
                            ImageEffectTime effectTime = Logger.toImageEffectTime((DbFaceEmoji) iterator.next());
                            if (effectTime == null) {
                                continue;
                            }
                            if (!fileName.equals(ImageLoader.buildCacheKey(effectTime))) {
                                continue;
                            }
                            flag = false;
                            break;
                        } while (true);
                        if (flag) {
                            // no emoji in the list uses this cached file any more
                            Context context = faceEmojiServe.context;
                            // Deletion holds ImageLoader.cacheLock, so it is serialized with other
                            // code that locks on it.
                            synchronized (ImageLoader.cacheLock) {
                                if (!TextUtils.isEmpty(fileName)) {
                                    File staleFile = new File(Logger.getFaceEmojiDir(context), fileName);
                                    if (staleFile.exists()) {
                                        staleFile.delete();
                                    }
                                }
                            }
                        }
                    }

                }
                // The input list is passed on unchanged to the next step.
                return list;
            case 1:
                FaceEmojiServeImpl listServe = service;
                RecommendGifSync listSync = RecommendGifSync.getInstance(listServe.context);
                synchronized (listSync) {
                    obj = listSync.emojiDao.queryAll();
                }
                return obj;
        }
        FaceEmojiServeImpl expiredServe = service;
        DbFaceEmoji dbFaceEmoji = (DbFaceEmoji) obj;
        // A null record or URL returns null, dropping it; an expireTime of 0 means it never
        // expires.
        if (dbFaceEmoji == null || dbFaceEmoji.getUrl() == null) {
            return null;
        }
        if (dbFaceEmoji.getExpireTime() == 0L) {
            return dbFaceEmoji;
        }
        long now = System.currentTimeMillis();
        // The record is kept while its expiry has not passed: expireTime 5000 with now 4000 keeps
        // it, while now 6000 deletes the row by serverId and removes its cached image.
        if (dbFaceEmoji.getExpireTime() >= now)
            return dbFaceEmoji;
        RecommendGifSync expiredSync = RecommendGifSync.getInstance(expiredServe.context);
        synchronized (expiredSync) {
            obj = expiredSync.emojiDao.deleteBy(dbFaceEmoji.getServerId(), "serverId");
            Logger.log("DataServiceImpl", (new StringBuilder()).append("deleteFaceEmoji ret:").append(obj).toString());
        }
        ImageEffectTime imageEffectTime = Logger.toImageEffectTime(dbFaceEmoji);
        if (imageEffectTime != null) {
            Context context = expiredServe.context;
            String cacheKey = ImageLoader.buildCacheKey(imageEffectTime);
            if (!TextUtils.isEmpty(cacheKey)) {
                File cacheFile = new File(Logger.getFaceEmojiDir(context), cacheKey);
                if (cacheFile.exists()) {
                    cacheFile.delete();
                }
            }
        }
        // Expired records also return null, so only valid emojis pass on.
        return null;

    }
}
