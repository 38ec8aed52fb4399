// Stand-in for Matisse's ImageEngine: loads a picked image into an ImageView (the system picker
// used by this stand-in draws its own thumbnails, so nothing here calls it).
package com.zhihu.matisse.engine;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

public interface ImageEngine {
    void loadImage(Context context, int resizeX, int resizeY, ImageView imageView, Uri uri);
}
