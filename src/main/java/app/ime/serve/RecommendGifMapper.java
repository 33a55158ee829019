/*
 * Turns pipeline values into lists of recommended GIFs. Kind 0 ignores its Boolean input and
 * returns the stored GIFs whose keyword contains the search keyword. Any other kind takes a
 * freshly fetched list, replaces the stored entries for that keyword with it, and deletes the
 * cached image files of removed GIFs the new list no longer contains. Database access holds the
 * RecommendGifSync singleton's monitor, so reads and replacements made through these methods do
 * not interleave. Cache-file deletion runs after that lock is released.
 */
package app.ime.serve;

import app.util.Logger;

import android.content.Context;
import android.text.TextUtils;

import com.brirevan.xtcime.bean.ImageEffectTime;
import com.brirevan.xtcime.database.DbRecommendGif;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.functions.Func1;
import ime.sync.RecommendGifSync;
import app.sellatro.ImageLoader;

public final class RecommendGifMapper implements Func1 {

    public final int kind;
    public final RecommendGifService service;
    public final String keyword;

    public RecommendGifMapper(RecommendGifService service, String keyword, int kind) {
        this.kind = kind;
        this.service = service;
        this.keyword = keyword;
    }

    @Override
    public Object call(Object o) {
        switch (this.kind) {
            case 0:
                return getMemeFromDb(service, keyword, (Boolean) o);
            default:
                return getMemeFromNet(service, keyword, (List<DbRecommendGif>) o);
        }
    }

    /**
     * Matching is a substring test, so keyword "cat" also selects entries tagged "catch". An empty
     * keyword matches every entry with a non-empty keyword, since contains("") is true.
     */
    private static List<DbRecommendGif> getMemeFromDb(RecommendGifService s, String keyword, Boolean flag) {
        RecommendGifSync sync = RecommendGifSync.getInstance(s.context);
        List<DbRecommendGif> dbRecommendGifs;
        synchronized (sync) {
            dbRecommendGifs = sync.gifDao.queryAll();
        }
        List<DbRecommendGif> result = new ArrayList<>();
        if (dbRecommendGifs != null && !dbRecommendGifs.isEmpty()) {
            for (DbRecommendGif bean : dbRecommendGifs) {
                if (!TextUtils.isEmpty(bean.getKeyword()) && bean.getKeyword().contains(keyword)) {
                    result.add(bean);
                }
            }
        }

        return result;
    }

    /**
     * Returns the input list unchanged, so downstream receives the network result even when the
     * store was not touched, for example when keyword is empty.
     */
    private static List<DbRecommendGif> getMemeFromNet(RecommendGifService s, String keyword, List<DbRecommendGif> recommendGifBeans) {
        Logger.debug("RecommendGifServeImpl", "getRecommendGifFromNet len:" + recommendGifBeans.size() + ", recommendGifBeans:" + recommendGifBeans);
        RecommendGifSync sync = RecommendGifSync.getInstance(s.context);
        List<DbRecommendGif> deleteCache;
        synchronized (sync) {
            deleteCache = null;
            // An empty fetched list leaves the store as it is, so it never wipes the saved entries
            // for the keyword.
            if (!TextUtils.isEmpty(keyword) && !recommendGifBeans.isEmpty()) {
                List<DbRecommendGif> allGifs = sync.gifDao.queryAll();
                if (allGifs != null && !allGifs.isEmpty()) {
                    // deleteCache stays null when the store is empty; the new list is then
                    // inserted directly and no files need deleting.
                    deleteCache = new ArrayList<>();
                    // drop the stored gifs of this keyword and remember the ones actually deleted
                    for (DbRecommendGif gif : allGifs) {
                        if (!TextUtils.isEmpty(gif.getKeyword()) && gif.getKeyword().contains(keyword)
                                && sync.gifDao.deleteBy(gif.getServerId(), "serverId")) {
                            deleteCache.add(gif);
                        }
                    }
                    sync.upsertRecommendGifs(recommendGifBeans);
                    Logger.debug("DataServiceImpl", "deleteAllAndInsertRecommendGif deleteCount:" + deleteCache.size());
                } else {
                    Logger.debug("DataServiceImpl",
                            "deleteAllAndInsertRecommendGif ret:" + sync.gifDao.insertAll(recommendGifBeans));
                }
            }
        }
        // A removed GIF keeps its cache file when its URL also appears in the new list, for
        // example an entry the server sent again with the same URL. Only URLs absent from the
        // fetch lose their files.
        if (deleteCache != null && !deleteCache.isEmpty()) {
            for (DbRecommendGif cache : deleteCache) {
                if (TextUtils.isEmpty(cache.getUrl())) continue;

                boolean isNotInAll = true;
                for (DbRecommendGif bean : recommendGifBeans) {
                    if (cache.getUrl().equals(bean.getUrl())) {
                        isNotInAll = false;
                        break;
                    }
                }

                if (!isNotInAll) continue;

                ImageEffectTime imageEffectTime = Logger.toImageEffectTime(cache);
                if (imageEffectTime != null) {
                    Context context = s.context;
                    // The file name is the ImageLoader cache key for the entry, so the delete
                    // targets the file stored under that key in the meme cache directory.
                    String fileName = ImageLoader.buildCacheKey(imageEffectTime);
                    if (!TextUtils.isEmpty(fileName)) {
                        File file = new File(Logger.getMemeCacheDir(context), fileName);
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                    Logger.debug("RecommendGifServeImpl", "getRecommendGifFromNet deleteCache:" + cache);
                }
            }
        }
        return recommendGifBeans;
    }
}
