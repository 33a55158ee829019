/*
 * Glide options module that points the image disk cache at an image_cache folder under the app's
 * external files directory when external storage is usable, and otherwise at Glide's internal
 * cache directory. Either way the cache is capped at DISK_CACHE_SIZE.
 */
package com.brirevan.xtcime.util;

import app.glide.module.BaseGlideModule;
import app.storage.FileUtil;
import app.util.Logger;

import android.content.Context;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;

import java.io.File;

/**
 * description：Glide图片加载框架 磁盘配置
 * <p>
 * 自定义本地磁盘缓存路径
 */

public final class ImageGlideModule extends BaseGlideModule {

    /**
     * 200 × 1024 × 1024 = 209,715,200 bytes, which still fits in an int.
     */
    private static final int DISK_CACHE_SIZE = 200 * 1024 * 1024;
    private static final String IMAGE_CACHE_PATH = "image_cache";

    @Override
    public final void applyOptions(Context context, GlideBuilder builder) {
        // Stays null when there is no context or external storage cannot be used. Glide then keeps
        // its cache in the app's internal cache dir.
        String cacheDirPath = null;
        if (context != null && Logger.canUseExternalStorage()) {
            cacheDirPath = context.getExternalFilesDir(null)
                    + File.separator + IMAGE_CACHE_PATH + File.separator;
            FileUtil.ensureDirectoryPath(cacheDirPath);
        }

        // The lambda can only capture an effectively final local, and cacheDirPath is reassigned
        // above, so its value is copied into this final variable first.
        final String cachePath = cacheDirPath;
        DiskLruCacheFactory.CacheDirectoryGetter cacheDirGetter = () -> cachePath == null ? null : new File(cachePath);
        DiskLruCacheFactory diskCacheFactory = new DiskLruCacheFactory(cacheDirGetter, DISK_CACHE_SIZE);
        builder.setDiskCache(cachePath == null ? new InternalCacheDiskCacheFactory(context, DISK_CACHE_SIZE) : diskCacheFactory);
    }
}
