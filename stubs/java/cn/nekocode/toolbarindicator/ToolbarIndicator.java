// Stand-in for nekocode's ToolbarIndicator: a row of page dots bound to a ViewPager; the dot of
// the current page gets the selected drawable (and a short scale-in). Attributes are read by name
// (ti_*), not through this package's R in src/main/java, whose fixed ids need not match aapt's.
package cn.nekocode.toolbarindicator;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

public class ToolbarIndicator extends LinearLayout {

    private int dotWidth;
    private int dotHeight;
    private int dotMargin;
    private int selectedRes;
    private int unselectedRes;
    private ViewPager viewPager;
    private PagerAdapter adapter;
    private int current = -1;

    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            select(position);
        }
    };

    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            createDots();
        }
    };

    public ToolbarIndicator(Context context) {
        this(context, null);
    }

    public ToolbarIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        dotWidth = dotHeight = dotMargin = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
        TypedArray a;
        if ((a = attr(attrs, "ti_width")) != null) { dotWidth = a.getDimensionPixelSize(0, dotWidth); a.recycle(); }
        if ((a = attr(attrs, "ti_height")) != null) { dotHeight = a.getDimensionPixelSize(0, dotHeight); a.recycle(); }
        if ((a = attr(attrs, "ti_margin")) != null) { dotMargin = a.getDimensionPixelSize(0, dotMargin); a.recycle(); }
        if ((a = attr(attrs, "ti_drawable")) != null) { selectedRes = a.getResourceId(0, 0); a.recycle(); }
        if ((a = attr(attrs, "ti_drawable_unselected")) != null) { unselectedRes = a.getResourceId(0, 0); a.recycle(); }
    }

    private TypedArray attr(AttributeSet attrs, String name) {
        Context c = getContext();
        int id = c.getResources().getIdentifier(name, "attr", c.getPackageName());
        return id == 0 ? null : c.obtainStyledAttributes(attrs, new int[]{id});
    }

    private Drawable dot(boolean selected) {
        int res = selected ? selectedRes : (unselectedRes != 0 ? unselectedRes : selectedRes);
        if (res != 0) {
            Drawable d = getContext().getResources().getDrawable(res, getContext().getTheme()).mutate();
            if (!selected && unselectedRes == 0) d.setAlpha(0x80);
            return d;
        }
        GradientDrawable d = new GradientDrawable();
        d.setShape(GradientDrawable.OVAL);
        d.setColor(selected ? Color.WHITE : 0x80FFFFFF);
        return d;
    }

    public void setViewPager(ViewPager pager) {
        if (viewPager != null) viewPager.removeOnPageChangeListener(pageListener);
        if (adapter != null) adapter.unregisterDataSetObserver(dataObserver);
        viewPager = pager;
        adapter = pager == null ? null : pager.getAdapter();
        if (pager == null) {
            removeAllViews();
            return;
        }
        pager.addOnPageChangeListener(pageListener);
        if (adapter != null) adapter.registerDataSetObserver(dataObserver);
        createDots();
    }

    private void createDots() {
        removeAllViews();
        current = -1;
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            View dot = new View(getContext());
            dot.setBackground(dot(false));
            LayoutParams lp = new LayoutParams(dotWidth, dotHeight);
            lp.leftMargin = lp.rightMargin = dotMargin;
            addView(dot, lp);
        }
        if (count > 0) select(viewPager.getCurrentItem());
    }

    private void select(int position) {
        if (position == current || position >= getChildCount()) return;
        if (current >= 0 && current < getChildCount()) {
            getChildAt(current).setBackground(dot(false));
        }
        View dot = getChildAt(position);
        dot.setBackground(dot(true));
        dot.setScaleX(0.5f);
        dot.setScaleY(0.5f);
        dot.animate().scaleX(1f).scaleY(1f).setDuration(200).start();
        current = position;
    }
}
