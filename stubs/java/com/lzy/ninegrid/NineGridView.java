// Stand-in for com.lzy.ninegrid (com.lzy.ninegrid.NineGridView), written from the callers: lays
// out up to 9 thumbnails (one big, four as 2 x 2, else rows of 3), loads them through the global
// ImageLoader and hands cell taps to the adapter. More than 9 images show "+n" on the last cell.
package com.lzy.ninegrid;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class NineGridView extends ViewGroup {

    /** Loads image urls into views; set once for the app with setImageLoader. */
    public interface ImageLoader {
        void onDisplayImage(Context context, ImageView imageView, String url);

        Bitmap getCacheImage(String url);
    }

    private static ImageLoader sImageLoader;

    private final int mSpacing;
    private final int mSingleSize;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private NineGridViewAdapter mAdapter;
    private List<ImageInfo> mImages = new ArrayList<>();
    private int mColumns, mCell;

    public NineGridView(Context context) {
        this(context, null);
    }

    public NineGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NineGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The 3dp spacing and the 250dp single-image size are fixed here. attrs goes to the
        // superclass, but no ngv_ attribute is read, so XML settings for grid spacing, single
        // image size or maximum count have no effect, unlike in the library.
        float density = getResources().getDisplayMetrics().density;
        mSpacing = (int) (3 * density);
        mSingleSize = (int) (250 * density);
        mPaint.setColor(Color.WHITE);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(24 * density);
        setWillNotDraw(false);
    }

    public static void setImageLoader(ImageLoader imageLoader) {
        sImageLoader = imageLoader;
    }

    public static ImageLoader getImageLoader() {
        return sImageLoader;
    }

    public int getMaxSize() {
        // Always 9 in this stub; the library's maximum can be changed.
        return 9;
    }

    public void setAdapter(NineGridViewAdapter adapter) {
        mAdapter = adapter;
        List<ImageInfo> images = adapter == null ? null : adapter.getImageInfo();
        mImages = images == null ? new ArrayList<>() : images;
        removeAllViews();
        int count = Math.min(mImages.size(), getMaxSize());
        for (int i = 0; i < count; i++) {
            ImageView view = adapter.generateImageView(getContext());
            final int index = i;
            view.setOnClickListener(v -> mAdapter.onImageItemClick(getContext(), this, index, mImages));
            addView(view);
            if (sImageLoader != null) {
                sImageLoader.onDisplayImage(getContext(), view, mImages.get(i).thumbnailUrl);
            }
        }
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int width = MeasureSpec.getSize(widthSpec) - getPaddingLeft() - getPaddingRight();
        int count = getChildCount();
        int rows = 0;
        if (count == 1) {
            mColumns = 1;
            mCell = Math.min(width, mSingleSize);
            rows = 1;
        } else if (count > 1) {
            mColumns = count == 4 ? 2 : 3;
            mCell = (width - 2 * mSpacing) / 3;
            rows = (count + mColumns - 1) / mColumns;
        }
        for (int i = 0; i < count; i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(mCell, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(mCell, MeasureSpec.EXACTLY));
        }
        int height = rows == 0 ? 0 : rows * mCell + (rows - 1) * mSpacing + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(MeasureSpec.getSize(widthSpec), height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            int left = getPaddingLeft() + (i % mColumns) * (mCell + mSpacing);
            int top = getPaddingTop() + (i / mColumns) * (mCell + mSpacing);
            getChildAt(i).layout(left, top, left + mCell, top + mCell);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int more = mImages.size() - getMaxSize();
        if (more > 0 && getChildCount() > 0) {
            View last = getChildAt(getChildCount() - 1);
            canvas.save();
            canvas.clipRect(last.getLeft(), last.getTop(), last.getRight(), last.getBottom());
            canvas.drawColor(0x88000000);
            canvas.restore();
            float y = (last.getTop() + last.getBottom()) / 2f - (mPaint.ascent() + mPaint.descent()) / 2;
            canvas.drawText("+" + more, (last.getLeft() + last.getRight()) / 2f, y, mPaint);
        }
    }
}
