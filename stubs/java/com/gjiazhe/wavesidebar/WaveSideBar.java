// Stand-in for gjiazhe's WaveSideBar: a vertical index bar (letters along the right edge); a touch
// selects the letter under the finger, shows it enlarged beside the bar and reports it.
package com.gjiazhe.wavesidebar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

public class WaveSideBar extends View {

    public interface OnSelectIndexItemListener {
        void onSelectIndexItem(String index);
    }

    private String[] indexItems = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
    private OnSelectIndexItemListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int textColor = Color.GRAY;
    private float textSize;
    private float maxOffset;
    private boolean lazyRespond;
    private int current = -1;
    private float touchY;

    public WaveSideBar(Context context) {
        this(context, null);
    }

    public WaveSideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics());
        maxOffset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, getResources().getDisplayMetrics());
        TypedArray a;
        if ((a = attr(attrs, "sidebar_text_color")) != null) {
            textColor = a.getColor(0, textColor);
            a.recycle();
        }
        if ((a = attr(attrs, "sidebar_text_size")) != null) {
            textSize = a.getDimension(0, textSize);
            a.recycle();
        }
        if ((a = attr(attrs, "sidebar_max_offset")) != null) {
            maxOffset = a.getDimension(0, maxOffset);
            a.recycle();
        }
        if ((a = attr(attrs, "sidebar_lazy_respond")) != null) {
            lazyRespond = a.getBoolean(0, false);
            a.recycle();
        }
        paint.setTextAlign(Paint.Align.CENTER);
    }

    private TypedArray attr(AttributeSet attrs, String name) {
        Context c = getContext();
        int id = c.getResources().getIdentifier(name, "attr", c.getPackageName());
        return id == 0 ? null : c.obtainStyledAttributes(attrs, new int[]{id});
    }

    public void setIndexItems(String... items) {
        indexItems = items == null ? new String[0] : items;
        current = -1;
        invalidate();
    }

    public void setOnSelectIndexItemListener(OnSelectIndexItemListener listener) {
        this.listener = listener;
    }

    private float itemHeight() {
        return textSize * 1.4f;
    }

    private float barTop() {
        return (getHeight() - itemHeight() * indexItems.length) / 2f;
    }

    private float barX() {
        return getWidth() - getPaddingRight() - textSize;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (indexItems.length == 0) return false;
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN && event.getX() < barX() - textSize * 1.5f) {
            return false; // only touches on the bar itself start a selection
        }
        touchY = event.getY();
        int index = (int) ((touchY - barTop()) / itemHeight());
        index = Math.max(0, Math.min(indexItems.length - 1, index));
        boolean up = action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL;
        if (index != current || (up && lazyRespond)) {
            current = index;
            if (listener != null && (!lazyRespond || up)) {
                listener.onSelectIndexItem(indexItems[index]);
            }
        }
        if (up) {
            current = -1;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float top = barTop();
        float h = itemHeight();
        paint.setTextSize(textSize);
        for (int i = 0; i < indexItems.length; i++) {
            float y = top + h * i + h / 2f - (paint.descent() + paint.ascent()) / 2f;
            paint.setColor(i == current ? Color.BLACK : textColor);
            paint.setFakeBoldText(i == current);
            canvas.drawText(indexItems[i], barX(), y, paint);
        }
        // The library bends the letters near the finger out along a wave. This stub keeps the bar
        // straight and only draws the selected letter three times larger, maxOffset to the left of
        // the bar, at the finger's height.
        if (current >= 0) {
            // the selected letter, enlarged, out to the left of the bar
            paint.setTextSize(textSize * 3);
            paint.setColor(textColor);
            canvas.drawText(indexItems[current], barX() - maxOffset,
                    touchY - (paint.descent() + paint.ascent()) / 2f, paint);
        }
    }
}
