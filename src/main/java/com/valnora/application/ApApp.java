package com.valnora.application;

import android.util.Log;

import com.andframe.application.AfApp;
import com.nostra13.universalimageloader.cache.disc.impl.ext.ApDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.valnora.annotation.statusbar.StatusBarTranslucent;

import java.io.File;
import java.io.IOException;

/**
 * The application of the com.valnora layer: sets up the image loader (UniversalImageLoader) with
 * a disk cache the app can measure and clear, and gives the pages' default status bar.
 */
public class ApApp extends AfApp {

    private static final long IMAGE_CACHE_SIZE = 100L * 1024 * 1024;

    private ApDiskCache mImageDiskCache;

    public static ApApp getApp() {
        return (ApApp) AfApp.get();
    }

    @Override
    protected void initApp() throws Exception {
        super.initApp();
        initImageLoader();
        initLeakCanary();
    }

    protected void initImageLoader() {
        if (ImageLoader.getInstance().isInited()) {
            return;
        }
        ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(new DisplayImageOptions.Builder()
                        .cacheInMemory(true).cacheOnDisk(true).build());
        try {
            mImageDiskCache = new ApDiskCache(new File(getCacheDir(), "images"), new Md5FileNameGenerator(), IMAGE_CACHE_SIZE);
            builder.diskCache(mImageDiskCache);
        } catch (IOException e) {
            // Images still load, only without a disk cache of ours.
            Log.w("ApApp", "image disk cache", e);
        }
        ImageLoader.getInstance().init(builder.build());
    }

    /** The disk cache of loaded images, or null when it could not be opened. */
    public ApDiskCache getImageDiskCache() {
        return mImageDiskCache;
    }

    /**
     * The status bar of pages without a StatusBarTranslucent of their own; null keeps the system's
     * opaque status bar.
     */
    public StatusBarTranslucent defaultStatusBarTranslucent() {
        return null;
    }
}
