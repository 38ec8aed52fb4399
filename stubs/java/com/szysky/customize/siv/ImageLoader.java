// Stand-in for the SImageView library's ImageLoader: holds the placeholder images SImageView
// shows while loading and after a failed load.
package com.szysky.customize.siv;

import android.content.Context;

public class ImageLoader {

    private static ImageLoader instance;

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
}
