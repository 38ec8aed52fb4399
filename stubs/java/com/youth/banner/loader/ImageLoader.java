// Stand-in for com.youth.banner 1.x (com.youth.banner.loader.ImageLoader): the app's hook that
// puts one banner image (a url or a model, as given to Banner.setImages) into an ImageView.
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {
    public abstract void displayImage(Context context, Object path, ImageView imageView);

    public ImageView createImageView(Context context) {
        return new ImageView(context);
    }
}
