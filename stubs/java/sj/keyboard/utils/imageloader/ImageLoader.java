// Stand-in for XhsEmoticonsKeyboard (sj.keyboard.utils.imageloader.ImageLoader): puts an emoticon
// icon into an ImageView. Uris: a drawable id as decimal text, "drawable://name",
// "assets://path", "file://path" or a plain file path.
package sj.keyboard.utils.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

public class ImageLoader {
    private static ImageLoader sInstance;
    private final Context mContext;

    private ImageLoader(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized ImageLoader getInstance(Context context) {
        if (sInstance == null) sInstance = new ImageLoader(context);
        return sInstance;
    }

    public void displayImage(String uri, ImageView imageView) throws IOException {
        if (uri == null) throw new IOException("no uri");
        if (uri.matches("\\d+")) {
            imageView.setImageResource(Integer.parseInt(uri));
        } else if (uri.startsWith("drawable://")) {
            int id = mContext.getResources().getIdentifier(uri.substring(11), "drawable", mContext.getPackageName());
            if (id == 0) throw new IOException("no drawable " + uri);
            imageView.setImageResource(id);
        } else if (uri.startsWith("assets://")) {
            try (InputStream in = mContext.getAssets().open(uri.substring(9))) {
                imageView.setImageBitmap(decode(BitmapFactory.decodeStream(in), uri));
            }
        } else {
            String path = uri.startsWith("file://") ? uri.substring(7) : uri;
            imageView.setImageBitmap(decode(BitmapFactory.decodeFile(path), uri));
        }
    }

    private static Bitmap decode(Bitmap bitmap, String uri) throws IOException {
        if (bitmap == null) throw new IOException("can't decode " + uri);
        return bitmap;
    }
}
