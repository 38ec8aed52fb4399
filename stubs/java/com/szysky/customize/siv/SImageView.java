// Stand-in for the SImageView library's SImageView: a round avatar view. setBitmap shows one
// bitmap; setImageUrls loads up to nine images through ImageLoader and shows them as one grid
// (a group avatar). ImageLoader's placeholders show while loading and after a failure.
package com.szysky.customize.siv;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class SImageView extends ImageView {

    private static final int MAX_IMAGES = 9;
    private final Path clip = new Path();
    private String[] urls;

    public SImageView(Context context) {
        this(context, null);
    }

    public SImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
        int loading = ImageLoader.getInstance(context).getLoadingResId();
        if (getDrawable() == null && loading != 0) {
            setImageResource(loading);
        }
    }

    public void setBitmap(Bitmap bitmap) {
        urls = null;
        show(bitmap);
    }

    private void show(Bitmap bitmap) {
        int error = ImageLoader.getInstance(getContext()).getLoadErrResId();
        if (bitmap != null) {
            setImageBitmap(bitmap);
        } else if (error != 0) {
            setImageResource(error);
        }
    }

    public void setImageUrls(String... imageUrls) {
        final String[] request = imageUrls == null ? new String[0] : imageUrls;
        urls = request;
        ImageLoader loader = ImageLoader.getInstance(getContext());
        if (loader.getLoadingResId() != 0) setImageResource(loader.getLoadingResId());
        final int size = Math.max(Math.max(getWidth(), getHeight()), 240);
        loader.execute(() -> {
            int count = Math.min(MAX_IMAGES, request.length);
            int columns = count <= 1 ? 1 : count <= 4 ? 2 : 3;
            List<Bitmap> bitmaps = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                Bitmap b = loader.load(request[i], size / columns);
                if (b != null) bitmaps.add(b);
            }
            Bitmap result = compose(bitmaps, size);
            post(() -> {
                if (urls == request) show(result);
            });
        });
    }

    /** One bitmap as it is; several in a 2x2 or 3x3 grid on a size x size square. */
    private static Bitmap compose(List<Bitmap> bitmaps, int size) {
        if (bitmaps.isEmpty()) return null;
        if (bitmaps.size() == 1) return bitmaps.get(0);
        int columns = bitmaps.size() <= 4 ? 2 : 3;
        int rows = (bitmaps.size() + columns - 1) / columns;
        int gap = size / 40;
        int cell = (size - gap * (columns + 1)) / columns;
        Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        canvas.drawColor(Color.LTGRAY);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        int top = (size - rows * cell - (rows - 1) * gap) / 2;
        // a short first row (e.g. 1 of 3, or 2 of 5) is centred
        int first = bitmaps.size() - (rows - 1) * columns;
        for (int i = 0; i < bitmaps.size(); i++) {
            int row = i < first ? 0 : 1 + (i - first) / columns;
            int col = i < first ? i : (i - first) % columns;
            int inRow = i < first ? first : columns;
            int left = (size - inRow * cell - (inRow - 1) * gap) / 2 + col * (cell + gap);
            int y = top + row * (cell + gap);
            Bitmap b = bitmaps.get(i);
            int side = Math.min(b.getWidth(), b.getHeight());
            Rect src = new Rect((b.getWidth() - side) / 2, (b.getHeight() - side) / 2,
                    (b.getWidth() + side) / 2, (b.getHeight() + side) / 2);
            canvas.drawBitmap(b, src, new Rect(left, y, left + cell, y + cell), paint);
        }
        return out;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        clip.reset();
        clip.addCircle(getPaddingLeft() + w / 2f, getPaddingTop() + h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restore();
    }
}
