// Stand-in for the SImageView library's ImageLoader: loads avatar bitmaps (http(s), file:// or a
// plain path) on a small thread pool with a memory cache, and holds the placeholder images
// SImageView shows while loading and after a failed load.
package com.szysky.customize.siv;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {

    private static ImageLoader instance;

    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
            (int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 16)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    private int loadingResId;
    private int loadErrResId;

    private ImageLoader() {
    }

    public static synchronized ImageLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    public void setLoadingResId(int resId) {
        loadingResId = resId;
    }

    public void setLoadErrResId(int resId) {
        loadErrResId = resId;
    }

    int getLoadingResId() {
        return loadingResId;
    }

    int getLoadErrResId() {
        return loadErrResId;
    }

    void execute(Runnable task) {
        executor.execute(task);
    }

    /** Loads one image on the calling (background) thread; null when it can't be read. */
    Bitmap load(String url, int maxSize) {
        if (url == null || url.isEmpty()) return null;
        String key = url + "@" + maxSize;
        Bitmap bitmap = cache.get(key);
        if (bitmap != null) return bitmap;
        try {
            byte[] data = read(url);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            options.inSampleSize = 1;
            while (maxSize > 0 && Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= maxSize) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        } catch (Exception e) {
            return null;
        }
        if (bitmap != null) cache.put(key, bitmap);
        return bitmap;
    }

    private static byte[] read(String url) throws Exception {
        try (InputStream in = url.startsWith("/") ? new FileInputStream(url) : new URL(url).openStream()) {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
