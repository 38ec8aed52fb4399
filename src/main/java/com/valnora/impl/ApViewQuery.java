package com.valnora.impl;

import android.widget.ImageView;

import com.andframe.api.viewer.Viewer;
import com.andframe.impl.viewer.AfViewQuery;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

/**
 * The view query of the com.valnora layer: images and avatars given by url or file path are loaded
 * through UniversalImageLoader (see ApApp).
 */
public class ApViewQuery extends AfViewQuery<ApViewQuery> {

    public ApViewQuery(Viewer viewer) {
        super(viewer);
    }

    @Override
    public ApViewQuery image(String url) {
        return load(url, 0, 0);
    }

    @Override
    public ApViewQuery image(String url, int width, int height) {
        return load(url, width, height);
    }

    @Override
    public ApViewQuery avatar(String url) {
        return load(url, 0, 0);
    }

    /** A null or empty url leaves the images as they are. */
    protected ApViewQuery load(String url, int width, int height) {
        if (url == null || url.isEmpty() || !ImageLoader.getInstance().isInited()) {
            return self();
        }
        String uri = url.startsWith("/") ? "file://" + url : url;
        return foreach(ImageView.class, view -> {
            if (width > 0 && height > 0) {
                ImageLoader.getInstance().displayImage(uri, new ImageViewAware(view), null, new ImageSize(width, height), null, null);
            } else {
                ImageLoader.getInstance().displayImage(uri, view);
            }
        });
    }
}
