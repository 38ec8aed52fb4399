package com.valnora.application;

import android.content.Context;
import android.util.Log;

import com.andframe.api.DialogBuilder;
import com.andframe.api.pager.status.RefreshLayoutManager;
import com.andframe.api.query.ViewQuery;
import com.andframe.api.viewer.Viewer;
import com.andframe.application.AfApp;
import com.andframe.exception.AfExceptionHandler;
import com.nostra13.universalimageloader.cache.disc.impl.ext.ApDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.valnora.annotation.statusbar.StatusBarTranslucent;
import com.valnora.impl.ApDialogBuilder;
import com.valnora.impl.ApExceptionHandler;
import com.valnora.impl.ApRefreshLayoutManager;
import com.valnora.impl.ApViewQuery;

import java.io.File;
import java.io.IOException;

/**
 * The application of the com.valnora layer: sets up the image loader (UniversalImageLoader) with
 * a disk cache the app can measure and clear, gives the pages' default status bar, and makes the
 * layer's own query, dialogs, refresh layout and exception handler the defaults.
 */
public class ApApp extends AfApp {

    private static final long IMAGE_CACHE_SIZE = 100L * 1024 * 1024;

    /** Static like the ImageLoader it is set into, which is initialised once per process. */
    private static ApDiskCache mImageDiskCache;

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

    @Override
    public ViewQuery<? extends ViewQuery> newViewQuery(Viewer viewer) {
        return new ApViewQuery(viewer);
    }

    @Override
    public DialogBuilder newDialogBuilder(Context context) {
        return new ApDialogBuilder(context);
    }

    @Override
    public RefreshLayoutManager newRefreshManager(Context context) {
        return new ApRefreshLayoutManager(context);
    }

    @Override
    public AfExceptionHandler newExceptionHandler() {
        return new ApExceptionHandler();
    }
}
