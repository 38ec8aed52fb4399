// Stand-in for the SImageView library's SImageView: shows a bitmap cropped to a circle, with
// ImageLoader's loading placeholder until setBitmap delivers one (its error image for null).
package com.szysky.customize.siv;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SImageView extends ImageView {

    private final Path clip = new Path();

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
        int error = ImageLoader.getInstance(getContext()).getLoadErrResId();
        if (bitmap != null) {
            setImageBitmap(bitmap);
        } else if (error != 0) {
            setImageResource(error);
        }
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
