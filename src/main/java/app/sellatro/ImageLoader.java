/*
 * Loads images into ImageViews through Glide. Local files are sniffed for a GIF header and then
 * decoded as GIF or bitmap, cached on disk, resized to the target size and centered inside.
 * Network images are mapped to a cache file named from their url and validity times. An existing
 * file is loaded locally; otherwise the url is downloaded, moved into that file under a shared
 * lock, and then loaded the same way.
 */
package app.sellatro;

import app.asr.UiStateHelper;
import app.storage.FileUtil;
import util.PathUtil;
import app.util.Logger;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.ImageHeaderParser;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.brirevan.xtcime.bean.ImageEffectTime;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

public final class ImageLoader {

    /**
     * Shared lock that serializes moving downloaded files into the cache across all loadNetImage
     * calls.
     */
    public static final Object cacheLock = new Object();

    /**
     * GIF files go through manager.asGif() and all others through asBitmap(). With a null context or file, or
     * if header reading fails, the image loads as non-GIF.
     */
    public static void loadLocalImage(final Context context, final File imageFile, ImageView view, int targetWidth, int targetHeight) {
        boolean isGif = false;
        if (context != null && imageFile != null) {
            FileInputStream is = null;
            List<ImageHeaderParser> imageHeaderParsers = Glide.get(context).getRegistry().getImageHeaderParsers();
            ImageHeaderParser.ImageType imageType = ImageHeaderParser.ImageType.UNKNOWN;
            try {
                is = new FileInputStream(imageFile);
                // The first parser that recognises the header decides the type; if none does, the
                // type stays UNKNOWN and the file loads as a bitmap.
                for (ImageHeaderParser parser : imageHeaderParsers) {
                    imageType = parser.getType(is);
                    if (imageType != ImageHeaderParser.ImageType.UNKNOWN) {
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            }
            if (imageType == ImageHeaderParser.ImageType.GIF) isGif = true;
        }
        RequestManager manager = Glide.with(context);
        RequestBuilder requestBuilder = isGif ? manager.asGif().load(imageFile) : manager.asBitmap().load(imageFile);
        // ALL keeps both the source data and the decoded result in Glide's disk cache.
        RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL);
        ((RequestBuilder) ((RequestBuilder) requestBuilder.apply(options).override(targetWidth, targetHeight)).centerInside()).into(view);
    }

    /**
     * Returns null for an empty url. The url, effect time and expire time all feed the key, so
     * changing either time gives a new key and a new cache file. URL_SAFE with NO_WRAP keeps '/',
     * '+' and line breaks out of the result, which is used as a file name.
     */
    public static String buildCacheKey(ImageEffectTime imageEffectTime) {
        String url = imageEffectTime.getUrl();
        if (TextUtils.isEmpty(url)) return null;
        StringBuilder cacheKeyBuilder = PathUtil.concat(url, "_effectTime");
        cacheKeyBuilder.append(imageEffectTime.getEffectTime()).append("_expireTime")
                .append(imageEffectTime.getExpireTime());
        return Base64.encodeToString(cacheKeyBuilder.toString().getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP);
    }

    /*
     * cacheType为2和1时分别使用不同的缓存目录，其他取值不加载图片
     */
    public static void loadNetImage(final Context context, int cacheType, ImageEffectTime imageEffectTime, final ImageView view, int targetWidth, int targetHeight) {
        if (context == null || view == null || TextUtils.isEmpty(imageEffectTime.getUrl())) {
            Logger.log("ImageLoader", "loadNetImage but imageEffect:" + imageEffectTime);
            return;
        }
        final File cacheDir;
        String key;
        // The key becomes the name of a single file inside the chosen directory; cacheDir holds
        // that file's path and is later passed to loadLocalImage as the image file.
        if (cacheType == 2) {
            key = buildCacheKey(imageEffectTime);
            if (TextUtils.isEmpty(key)) return;
            cacheDir = new File(Logger.getImageCacheDir(context), key);
        } else if (cacheType == 1) {
            key = buildCacheKey(imageEffectTime);
            if (TextUtils.isEmpty(key)) return;
            cacheDir = new File(Logger.getSecondaryImageCacheDir(context), key);
        } else {
            return;
        }
        // A file already present for this key is shown without any network request.
        if (cacheDir.exists()) {
            ImageLoader.loadLocalImage(context, cacheDir, view, targetWidth, targetHeight);
            return;
        }
        // downloadOnly fetches the raw bytes into a file rather than decoding them, so the result
        // can be moved into the cache under the key.
        RequestBuilder originRequest = Glide.with(context).downloadOnly().load(imageEffectTime.getUrl());
        originRequest.into(new CustomTarget<File>() {
            // Nothing is held from the download, so there is nothing to release when the target is
            // cleared.
            @Override
            public final void onLoadCleared(Drawable placeholder) {
            }

            @Override
            public final void onResourceReady(File resourceFile, Transition<? super File> transition) {
                // The lock keeps two finished downloads from moving into cache files at the same
                // time.
                synchronized (cacheLock) {
                    FileUtil.moveFile(resourceFile, cacheDir);
                }
                // If the move left no cache file, the downloaded file is shown directly. The
                // failure is logged only when neither file exists.
                if (cacheDir.exists()) {
                    ImageLoader.loadLocalImage(context, cacheDir, view, targetWidth, targetHeight);
                } else if (resourceFile.exists()) {
                    ImageLoader.loadLocalImage(context, resourceFile, view, targetWidth, targetHeight);
                } else {
                    Logger.logFailure("ImageLoader", UiStateHelper.newBuilder("load image fail ! url:").append(imageEffectTime.getUrl()).toString());
                }
            }
        });
    }
}
