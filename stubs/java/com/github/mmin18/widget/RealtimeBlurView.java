// Stand-in for mmin18's RealtimeBlurView: before each frame it draws the window content behind
// it into a downsampled bitmap, box-blurs it in plain Java and shows it under an overlay colour.
package com.github.mmin18.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;

public class RealtimeBlurView extends View {

    private float blurRadius;
    private float downsample;
    private int overlayColor;
    private Bitmap blurred;
    private boolean capturing;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Rect dst = new Rect();
    private final int[] myLocation = new int[2];
    private final int[] rootLocation = new int[2];
    private View root;

    private final ViewTreeObserver.OnPreDrawListener preDraw = () -> {
        if (isShown() && getWidth() > 0 && getHeight() > 0 && root != null) {
            capture();
        }
        return true;
    };

    public RealtimeBlurView(Context context) {
        this(context, null);
    }

    public RealtimeBlurView(Context context, AttributeSet attrs) {
        super(context, attrs);
        blurRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        downsample = 4f;
        overlayColor = 0xAAFFFFFF;
        TypedArray a = attr(attrs, "realtimeBlurRadius");
        if (a != null) {
            blurRadius = a.getDimension(0, blurRadius);
            a.recycle();
        }
        if ((a = attr(attrs, "realtimeDownsampleFactor")) != null) {
            downsample = Math.max(1f, a.getFloat(0, downsample));
            a.recycle();
        }
        if ((a = attr(attrs, "realtimeOverlayColor")) != null) {
            overlayColor = a.getColor(0, overlayColor);
            a.recycle();
        }
    }

    private TypedArray attr(AttributeSet attrs, String name) {
        Context c = getContext();
        int id = c.getResources().getIdentifier(name, "attr", c.getPackageName());
        return id == 0 ? null : c.obtainStyledAttributes(attrs, new int[]{id});
    }

    public void setOverlayColor(int color) {
        if (overlayColor != color) {
            overlayColor = color;
            invalidate();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        root = getRootView();
        root.getViewTreeObserver().addOnPreDrawListener(preDraw);
    }

    @Override
    protected void onDetachedFromWindow() {
        if (root != null) {
            root.getViewTreeObserver().removeOnPreDrawListener(preDraw);
        }
        root = null;
        super.onDetachedFromWindow();
    }

    private void capture() {
        int w = Math.max(1, (int) (getWidth() / downsample));
        int h = Math.max(1, (int) (getHeight() / downsample));
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        getLocationInWindow(myLocation);
        root.getLocationInWindow(rootLocation);
        canvas.scale(1f / downsample, 1f / downsample);
        canvas.translate(rootLocation[0] - myLocation[0], rootLocation[1] - myLocation[1]);
        capturing = true;
        try {
            root.draw(canvas);
        } catch (RuntimeException e) {
            return;
        } finally {
            capturing = false;
        }
        // This stub blurs with three box-blur passes in plain Java, on a new bitmap each frame,
        // with the radius divided by the downsample factor and held to 1 to 25. The library does
        // the blur through RenderScript's blur intrinsic, so the result here only comes close to
        // its gaussian look and costs more CPU time.
        blur(bitmap, Math.max(1, Math.min(25, Math.round(blurRadius / downsample))));
        // redraw only when the blurred content changed, so a still screen does not loop
        if (blurred == null || !blurred.sameAs(bitmap)) {
            blurred = bitmap;
            invalidate();
        }
    }

    /** Three box-blur passes each way, close to a gaussian blur. */
    static void blur(Bitmap bitmap, int radius) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] a = new int[w * h], b = new int[w * h];
        bitmap.getPixels(a, 0, w, 0, 0, w, h);
        for (int i = 0; i < 3; i++) {
            pass(a, b, w, h, radius, 1, w);
            pass(b, a, h, w, radius, w, 1);
        }
        bitmap.setPixels(a, 0, w, 0, 0, w, h);
    }

    /** Blurs lines of length len (stride step) into out; lines start stride apart. */
    private static void pass(int[] in, int[] out, int len, int lines, int r, int step, int stride) {
        int div = 2 * r + 1;
        for (int line = 0; line < lines; line++) {
            int base = line * stride;
            long sa = 0, sr = 0, sg = 0, sb = 0;
            for (int k = -r; k <= r; k++) {
                int p = in[base + Math.min(len - 1, Math.max(0, k)) * step];
                sa += p >>> 24; sr += (p >> 16) & 0xFF; sg += (p >> 8) & 0xFF; sb += p & 0xFF;
            }
            for (int i = 0; i < len; i++) {
                out[base + i * step] = (int) (sa / div) << 24 | (int) (sr / div) << 16 | (int) (sg / div) << 8 | (int) (sb / div);
                int add = in[base + Math.min(len - 1, i + r + 1) * step];
                int sub = in[base + Math.max(0, i - r) * step];
                sa += (add >>> 24) - (sub >>> 24);
                sr += ((add >> 16) & 0xFF) - ((sub >> 16) & 0xFF);
                sg += ((add >> 8) & 0xFF) - ((sub >> 8) & 0xFF);
                sb += (add & 0xFF) - (sub & 0xFF);
            }
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // skip itself while the window is drawn into the blur source
        if (!capturing) {
            super.draw(canvas);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (blurred != null) {
            dst.set(0, 0, getWidth(), getHeight());
            canvas.drawBitmap(blurred, null, dst, paint);
        }
        canvas.drawColor(overlayColor);
    }
}
