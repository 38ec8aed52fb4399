// Stand-in for FlycoTabLayout's CommonTabLayout: a row of icon+title tabs with a selection
// callback, an optional indicator bar and per-tab MsgView badges (number or dot).
package com.flyco.tablayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.flyco.tablayout.widget.MsgView;

import java.util.ArrayList;

public class CommonTabLayout extends FrameLayout {

    private final LinearLayout tabsContainer;
    private final ArrayList<CustomTabEntity> tabs = new ArrayList<>();
    private final Paint indicatorPaint = new Paint();
    private OnTabSelectListener listener;
    private int currentTab;
    private int textSelectColor;
    private int textUnselectColor;
    private float textSizePx;
    private float iconWidthPx;
    private float iconHeightPx;
    private int iconMarginPx;
    private boolean iconVisible;
    private int indicatorHeightPx;

    public CommonTabLayout(Context context) {
        this(context, null);
    }

    public CommonTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        tabsContainer = new LinearLayout(context);
        addView(tabsContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        textSelectColor = color(attrs, "tl_textSelectColor", 0xFFFFFFFF);
        textUnselectColor = color(attrs, "tl_textUnselectColor", 0xAAFFFFFF);
        textSizePx = dimen(attrs, "tl_textsize", sp(13));
        iconWidthPx = dimen(attrs, "tl_iconWidth", 0);
        iconHeightPx = dimen(attrs, "tl_iconHeight", 0);
        iconMarginPx = (int) dimen(attrs, "tl_iconMargin", dp(2.5f));
        iconVisible = bool(attrs, "tl_iconVisible", true);
        // Without tl_indicator_height the height stays 0 and dispatchDraw draws no indicator,
        // while FlycoTabLayout's normal indicator style draws a 2dp bar by default.
        indicatorHeightPx = (int) dimen(attrs, "tl_indicator_height", 0);
        indicatorPaint.setColor(color(attrs, "tl_indicator_color", 0xFFFFFFFF));
    }

    private TypedArray attr(AttributeSet attrs, String name) {
        Context c = getContext();
        int id = c.getResources().getIdentifier(name, "attr", c.getPackageName());
        return id == 0 ? null : c.obtainStyledAttributes(attrs, new int[]{id});
    }

    private int color(AttributeSet attrs, String name, int def) {
        TypedArray a = attr(attrs, name);
        if (a == null) return def;
        int v = a.getColor(0, def);
        a.recycle();
        return v;
    }

    private float dimen(AttributeSet attrs, String name, float def) {
        TypedArray a = attr(attrs, name);
        if (a == null) return def;
        float v = a.getDimension(0, def);
        a.recycle();
        return v;
    }

    private boolean bool(AttributeSet attrs, String name, boolean def) {
        TypedArray a = attr(attrs, name);
        if (a == null) return def;
        boolean v = a.getBoolean(0, def);
        a.recycle();
        return v;
    }

    private float dp(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    private float sp(float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
    }

    /** Icon width in dp. */
    public void setIconWidth(float dp) {
        iconWidthPx = dp(dp);
        updateTabs();
    }

    /** Icon height in dp. */
    public void setIconHeight(float dp) {
        iconHeightPx = dp(dp);
        updateTabs();
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.listener = listener;
    }

    public void setTabData(ArrayList<CustomTabEntity> data) {
        if (data == null || data.isEmpty()) {
            throw new IllegalStateException("TabEntitys can not be NULL or EMPTY !");
        }
        tabs.clear();
        tabs.addAll(data);
        tabsContainer.removeAllViews();
        for (int i = 0; i < tabs.size(); i++) {
            final int position = i;
            FrameLayout tab = new FrameLayout(getContext());
            LinearLayout column = new LinearLayout(getContext());
            column.setOrientation(LinearLayout.VERTICAL);
            column.setGravity(Gravity.CENTER);
            column.addView(new ImageView(getContext()));
            TextView title = new TextView(getContext());
            title.setText(tabs.get(i).getTabTitle());
            title.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
            title.setGravity(Gravity.CENTER);
            column.addView(title);
            tab.addView(column, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            MsgView msg = new MsgView(getContext());
            msg.setVisibility(View.GONE);
            tab.addView(msg, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.TOP | Gravity.CENTER_HORIZONTAL));
            tab.setOnClickListener(v -> {
                if (currentTab != position) {
                    setCurrentTab(position);
                    if (listener != null) listener.onTabSelect(position);
                } else if (listener != null) {
                    listener.onTabReselect(position);
                }
            });
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        }
        if (currentTab >= tabs.size()) currentTab = 0;
        updateTabs();
    }

    private LinearLayout column(int position) {
        return (LinearLayout) ((ViewGroup) tabsContainer.getChildAt(position)).getChildAt(0);
    }

    private void updateTabs() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            boolean selected = i == currentTab;
            CustomTabEntity entity = tabs.get(i);
            LinearLayout column = column(i);
            ImageView icon = (ImageView) column.getChildAt(0);
            icon.setImageResource(selected ? entity.getTabSelectedIcon() : entity.getTabUnselectedIcon());
            icon.setVisibility(iconVisible ? View.VISIBLE : View.GONE);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    iconWidthPx > 0 ? (int) iconWidthPx : ViewGroup.LayoutParams.WRAP_CONTENT,
                    iconHeightPx > 0 ? (int) iconHeightPx : ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.bottomMargin = iconMarginPx;
            icon.setLayoutParams(lp);
            ((TextView) column.getChildAt(1)).setTextColor(selected ? textSelectColor : textUnselectColor);
            // the badge sits at the top right of the icon
            getMsgView(i).setTranslationX(iconWidthPx > 0 ? iconWidthPx / 2 : dp(12));
        }
        invalidate();
    }

    public void setCurrentTab(int position) {
        currentTab = position;
        updateTabs();
    }

    public MsgView getMsgView(int position) {
        return (MsgView) ((ViewGroup) tabsContainer.getChildAt(position)).getChildAt(1);
    }

    /** Shows a number badge on the tab; 0 or less shows a dot, above 99 "99+". */
    public void showMsg(int position, int num) {
        // A position past the last tab does nothing here, and the same holds in showDot and
        // hideMsg, while FlycoTabLayout moves such a position to the last tab.
        if (position >= tabsContainer.getChildCount()) return;
        if (num <= 0) {
            showDot(position);
            return;
        }
        MsgView msg = getMsgView(position);
        msg.setText(num > 99 ? "99+" : String.valueOf(num));
        int pad = (int) dp(4);
        msg.setPadding(pad, 0, pad, 0);
        msg.setMinWidth((int) dp(16));
        ViewGroup.LayoutParams lp = msg.getLayoutParams();
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.height = (int) dp(16);
        msg.setLayoutParams(lp);
        msg.setVisibility(View.VISIBLE);
    }

    public void showDot(int position) {
        if (position >= tabsContainer.getChildCount()) return;
        MsgView msg = getMsgView(position);
        msg.setText("");
        msg.setPadding(0, 0, 0, 0);
        msg.setMinWidth(0);
        ViewGroup.LayoutParams lp = msg.getLayoutParams();
        lp.width = lp.height = (int) dp(8);
        msg.setLayoutParams(lp);
        msg.setVisibility(View.VISIBLE);
    }

    public void hideMsg(int position) {
        if (position >= tabsContainer.getChildCount()) return;
        getMsgView(position).setVisibility(View.GONE);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        View tab = tabsContainer.getChildAt(currentTab);
        if (indicatorHeightPx > 0 && tab != null) {
            canvas.drawRect(tab.getLeft(), getHeight() - indicatorHeightPx, tab.getRight(), getHeight(), indicatorPaint);
        }
    }
}
