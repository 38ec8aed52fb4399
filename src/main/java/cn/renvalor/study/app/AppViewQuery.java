package cn.renvalor.study.app;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.andframe.api.viewer.Viewer;
import com.andframe.util.android.AfDensity;
import com.valnora.impl.ApViewQuery;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.szysky.customize.siv.SImageView;

public class AppViewQuery extends ApViewQuery {

    /**
     * A 60dp avatar edge in pixels, as a string, for the OSS resize parameters.
     */
    private final static String avatarSize = String.valueOf(AfDensity.dp2px(60));

    AppViewQuery(Viewer $view) {
        super($view);
    }

    @Override
    public ApViewQuery image(String path, int width, int height) {
        if (path == null) {
            return self();
        }
        String url = path;
        if(path.contains("://assets.host.example/")) {
            // replace acts only on the literal query. For example, width 120 and height 80 give
            // "...m_fill,h_80,w_120" appended to the path.
            url = path + "?x-oss-process=image/resize,m_fill,h_256,w_256".replace("w_256", "w_" + width)
                    .replace("h_256", "h_" + height);
        }
        String finalUrl = url;
        // SImageView gets its bitmap through its own loader call, and the resized URL is also
        // handed to super.image.
        foreach(SImageView.class, view -> ImageLoader.getInstance().loadImage(finalUrl, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, android.view.View matched, Bitmap loadedImage) {
                view.setBitmap(loadedImage);
            }
        }));
        return super.image(url, width, height);
    }

    @Override
    public ApViewQuery image(String path) {
        ApViewQuery view = self();
        if(path != null && path.length() > 0) {
            String loadUrl = path.startsWith("/") ? ("file://" + path) : path;
            view.foreach(SImageView.class, v -> ImageLoader.getInstance().loadImage(loadUrl, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, android.view.View matched, Bitmap loadedImage) {
                    v.setBitmap(loadedImage);
                }
            })).foreach(ImageView.class, v -> ImageLoader.getInstance().displayImage(loadUrl ,v));
        }
        return self();
    }

    @Override
    public ApViewQuery avatar(String path) {
        ApViewQuery view = self();
        if(path != null && path.length() > 0) {
            String loadUrl = path;
            if (path.startsWith("/")){
                loadUrl = "file://" + path;
            } else if(path.contains("://assets.host.example/")) {
                // Both 256 values become avatarSize, giving a square request.
                loadUrl += "?x-oss-process=image/resize,m_fill,h_256,w_256".replace("256", avatarSize);
            }
            String finalUrl = loadUrl;
            view.foreach(SImageView.class, v -> ImageLoader.getInstance().loadImage(replaceSize(finalUrl, v), new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, android.view.View matched, Bitmap loadedImage) {
                    v.setBitmap(loadedImage);
                }
            })).foreach(ImageView.class, v -> ImageLoader.getInstance().displayImage(replaceSize(finalUrl, v) ,v));
        }
        return self();
    }

    /**
     * Swaps the default avatar size for the view's explicit layout size, for example 180x180.
     * MATCH_PARENT and WRAP_CONTENT are negative, so they keep the default.
     */
    private String replaceSize(String loadUrl, View v) {
        int width = v.getLayoutParams().width;
        int height = v.getLayoutParams().height;
        if(width > 0 && height > 0){
            return loadUrl.replace("w_" + avatarSize, "w_" + width)
                    .replace("h_" + avatarSize, "h_" + height);
        }
        return loadUrl;
    }
}
