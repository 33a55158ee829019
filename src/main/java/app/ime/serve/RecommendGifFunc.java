/*
 * Rx steps around recommended GIF keywords and records, chosen by type. Type 1 compares the
 * incoming keyword list with the comma-separated list saved in shared preferences and emits
 * whether it changed. Type 0 takes that flag and, when it is true, empties the GIF table and
 * deletes the GIF cache directory, then passes the flag on. Other types filter one DbRecommendGif
 * by expiry, deleting an expired row and its cached image.
 */
package app.ime.serve;

import app.util.Logger;
import app.storage.FileUtil;
import app.sellatro.ImageLoader;
import ime.sync.RecommendGifSync;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.brirevan.xtcime.bean.ImageEffectTime;
import com.brirevan.xtcime.bean.RecommendKeyword;
import com.brirevan.xtcime.database.DbRecommendGif;

import com.j256.ormlite.stmt.DeleteBuilder;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rx.functions.Func1;

public final class RecommendGifFunc implements Func1 {

    public final int type;
    public final RecommendGifService service;

    public RecommendGifFunc(RecommendGifService recommendGifService, int type) {
        this.type = type;
        service = recommendGifService;
    }

    @Override
    public final Object call(Object obj) {
        RecommendGifService recommendGifService = service;
        // Used only by the expiry branch, to log the DAO result.
        Object deleteResult = null;
        int deleteCount = 0;
        switch (type) {
            case 0:
                Boolean keywordChanged = (Boolean) obj;
                if (keywordChanged.booleanValue()) {
                    Context context = recommendGifService.context;
                    RecommendGifSync recommendGifSync = RecommendGifSync.getInstance(context);
                    // The singleton's monitor serializes the table clear with other DAO work
                    // locked on it; a failed clear is logged and leaves deleteCount at 0.
                    synchronized (recommendGifSync) {
                        DeleteBuilder deleteBuilder = recommendGifSync.gifDao.dao.deleteBuilder();
                        try {
                            deleteCount = deleteBuilder.delete();
                        } catch (SQLException sqlexception) {
                            Logger.logError("clear table data error ", sqlexception);
                        }
                        Logger.log("DataServiceImpl", (new StringBuilder()).append("deleteAllRecommendGif deleteCount:").append(deleteCount).toString());
                    }
                    String gifDirPath = Logger.getRecommendGifDir(context);
                    // The cache directory is removed even when the table clear failed.
                    FileUtil.deletePath(gifDirPath);
                    Logger.log("RecommendGifServeImpl", "deleteAllRecommendGif Cache when keyword update.");
                }
                // The input flag is returned as it is, so later steps can still branch on it.
                return keywordChanged;
            case 1:
                List list = (List) obj;
                Context context = recommendGifService.context;
                SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences("xtcime_sp", 0);
                // An empty saved value gives an empty list, so any non-empty incoming list differs
                // in size and counts as changed.
                String savedKeywords = sharedPreferences.getString("rec_gif_keyword", "");
                List savedKeywordList = new ArrayList();
                if (!TextUtils.isEmpty(savedKeywords)) {
                    String[] keywordArray = savedKeywords.split(",");
                    savedKeywordList = Arrays.asList(keywordArray);
                }
                Logger.log("RecommendGifServeImpl", (new StringBuilder()).append("savedKeywordList:").append(savedKeywordList).toString());
                // The sizes compare raw list entries, including entries whose keyword is empty.
                if (list.size() != savedKeywordList.size()) {
                    return Boolean.valueOf(true);
                }
                ArrayList addedKeywords = new ArrayList();
                ArrayList currentKeywords = new ArrayList();
                for (int index = 0; index < list.size(); index++) {
                    String keyword = ((RecommendKeyword) list.get(index)).getKeyword();
                    if (!TextUtils.isEmpty(keyword)) {
                        addedKeywords.add(keyword);
                        currentKeywords.add(keyword);
                    }
                }

                // The result is false only when removing the saved keywords empties addedKeywords
                // and removing the current ones empties the saved copy. Saved a,b with incoming
                // a,b gives false; incoming a,c leaves c behind and gives true.
                if (addedKeywords.removeAll(savedKeywordList) && addedKeywords.isEmpty()) {
                    ArrayList removedKeywords = new ArrayList();
                    removedKeywords.addAll(savedKeywordList);
                    if (removedKeywords.removeAll(currentKeywords) && !removedKeywords.isEmpty())
                        return Boolean.valueOf(true);
                    else
                        return Boolean.valueOf(false);
                }
                // Also reached when no incoming keyword is non-empty, since removeAll then removes
                // nothing.
                return Boolean.valueOf(true);
        }

        DbRecommendGif dbRecommendGif = (DbRecommendGif) obj;
        // A null record or URL returns null; an expireTime of 0 means no expiry; otherwise the
        // record is kept while expireTime is not before now.
        if (dbRecommendGif == null || dbRecommendGif.getUrl() == null) {
            return null;
        }
        if (dbRecommendGif.getExpireTime() == 0L) {
            return dbRecommendGif;
        }
        long now = System.currentTimeMillis();
        if (dbRecommendGif.getExpireTime() >= now)
            return dbRecommendGif;
        Context context = recommendGifService.context;
        RecommendGifSync expiredSync = RecommendGifSync.getInstance(context);
        synchronized (expiredSync) {
            // An expired row is deleted by serverId under the sync lock, its cached image file is
            // then removed, and null is returned.
            deleteResult = expiredSync.gifDao.deleteBy(dbRecommendGif.getServerId(), "serverId");
            Logger.log("DataServiceImpl", (new StringBuilder()).append("deleteRecommendGif ret:").append(deleteResult).toString());
        }
        ImageEffectTime imageEffectTime = Logger.toImageEffectTime(dbRecommendGif);
        if (imageEffectTime != null) {
            String cacheKey = ImageLoader.buildCacheKey(imageEffectTime);
            if (!TextUtils.isEmpty(cacheKey)) {
                File file = new File(Logger.getRecommendGifDir(context), cacheKey);
                if (file.exists())
                    file.delete();
            }
        }
        return null;
    }
}
