// Stand-in for dongjunkun's DropDownMenu: a row of tab headers over a content view; tapping a tab
// drops its popup view down over a dimming mask, tapping it again (or the mask) closes it.
package com.yyydjk.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class DropDownMenu extends LinearLayout {

    private final LinearLayout tabMenuView;
    private final FrameLayout containerView;
    private final FrameLayout popupMenuViews;
    private final View maskView;
    private int currentTabPosition = -1;
    private int textSelectedColor = 0xFF890C85;
    private int textUnselectedColor = 0xFF111111;
    private int dividerColor = 0xFFCCCCCC;
    private int maskColor = 0x88888888;
    private int menuTextSize;
    private int menuSelectedIcon;
    private int menuUnselectedIcon;
    private float menuHeightPercent = 0.5f;

    public DropDownMenu(Context context) {
        this(context, null);
    }

    public DropDownMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        menuTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics());
        int underlineColor = 0xFFCCCCCC;
        int menuBackgroundColor = 0xFFFFFFFF;
        TypedArray a;
        if ((a = attr(attrs, "ddtextSelectedColor")) != null) { textSelectedColor = a.getColor(0, textSelectedColor); a.recycle(); }
        if ((a = attr(attrs, "ddtextUnselectedColor")) != null) { textUnselectedColor = a.getColor(0, textUnselectedColor); a.recycle(); }
        if ((a = attr(attrs, "dddividerColor")) != null) { dividerColor = a.getColor(0, dividerColor); a.recycle(); }
        if ((a = attr(attrs, "ddunderlineColor")) != null) { underlineColor = a.getColor(0, underlineColor); a.recycle(); }
        if ((a = attr(attrs, "ddmenuBackgroundColor")) != null) { menuBackgroundColor = a.getColor(0, menuBackgroundColor); a.recycle(); }
        if ((a = attr(attrs, "ddmaskColor")) != null) { maskColor = a.getColor(0, maskColor); a.recycle(); }
        if ((a = attr(attrs, "ddmenuTextSize")) != null) { menuTextSize = a.getDimensionPixelSize(0, menuTextSize); a.recycle(); }
        if ((a = attr(attrs, "ddmenuSelectedIcon")) != null) { menuSelectedIcon = a.getResourceId(0, 0); a.recycle(); }
        if ((a = attr(attrs, "ddmenuUnselectedIcon")) != null) { menuUnselectedIcon = a.getResourceId(0, 0); a.recycle(); }
        if ((a = attr(attrs, "ddmenuMenuHeightPercent")) != null) { menuHeightPercent = a.getFloat(0, menuHeightPercent); a.recycle(); }

        tabMenuView = new LinearLayout(context);
        tabMenuView.setBackgroundColor(menuBackgroundColor);
        addView(tabMenuView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        View underline = new View(context);
        underline.setBackgroundColor(underlineColor);
        addView(underline, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(1)));
        containerView = new FrameLayout(context);
        addView(containerView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        maskView = new View(context);
        maskView.setBackgroundColor(maskColor);
        maskView.setVisibility(GONE);
        maskView.setOnClickListener(v -> closeMenu());
        popupMenuViews = new FrameLayout(context) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                // popups wrap their content up to menuHeightPercent of the screen
                int max = (int) (getResources().getDisplayMetrics().heightPixels * menuHeightPercent);
                int size = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
                        ? max : Math.min(max, MeasureSpec.getSize(heightMeasureSpec));
                super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(size, MeasureSpec.AT_MOST));
            }
        };
        popupMenuViews.setVisibility(GONE);
    }

    private TypedArray attr(AttributeSet attrs, String name) {
        Context c = getContext();
        int id = c.getResources().getIdentifier(name, "attr", c.getPackageName());
        return id == 0 ? null : c.obtainStyledAttributes(attrs, new int[]{id});
    }

    private int dp(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /** One tab per header text, each opening the popup view at the same index, over contentView. */
    public void setDropDownMenu(List<String> tabTexts, List<View> popupViews, View contentView) {
        if (tabTexts.size() != popupViews.size()) {
            throw new IllegalArgumentException("params not match, tabTexts.size() should be equal popupViews.size()");
        }
        tabMenuView.removeAllViews();
        for (int i = 0; i < tabTexts.size(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setSingleLine();
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, menuTextSize);
            tab.setTextColor(textUnselectedColor);
            tab.setCompoundDrawablesWithIntrinsicBounds(0, 0, menuUnselectedIcon, 0);
            tab.setText(tabTexts.get(i));
            tab.setPadding(dp(5), dp(12), dp(5), dp(12));
            tab.setOnClickListener(v -> switchMenu(position));
            tabMenuView.addView(tab, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            if (i < tabTexts.size() - 1) {
                View divider = new View(getContext());
                divider.setBackgroundColor(dividerColor);
                LayoutParams lp = new LayoutParams(dp(0.5f), ViewGroup.LayoutParams.MATCH_PARENT);
                lp.topMargin = lp.bottomMargin = dp(10);
                tabMenuView.addView(divider, lp);
            }
        }
        containerView.removeAllViews();
        if (contentView.getParent() instanceof ViewGroup) {
            ((ViewGroup) contentView.getParent()).removeView(contentView);
        }
        containerView.addView(contentView, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        containerView.addView(maskView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        popupMenuViews.removeAllViews();
        for (View popup : popupViews) {
            if (popup.getParent() instanceof ViewGroup) {
                ((ViewGroup) popup.getParent()).removeView(popup);
            }
            popup.setVisibility(GONE);
            popupMenuViews.addView(popup, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        containerView.addView(popupMenuViews, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        currentTabPosition = -1;
    }

    private TextView tab(int position) {
        return (TextView) tabMenuView.getChildAt(position * 2);
    }

    private void switchMenu(int position) {
        if (position == currentTabPosition) {
            closeMenu();
            return;
        }
        for (int i = 0; i < popupMenuViews.getChildCount(); i++) {
            boolean open = i == position;
            popupMenuViews.getChildAt(i).setVisibility(open ? VISIBLE : GONE);
            tab(i).setTextColor(open ? textSelectedColor : textUnselectedColor);
            tab(i).setCompoundDrawablesWithIntrinsicBounds(0, 0, open ? menuSelectedIcon : menuUnselectedIcon, 0);
        }
        // The popup and the mask simply become visible here, and closeMenu hides them at once, so
        // this stub plays none of the library's open and close animations: the library slides the
        // popup down and fades the mask in when a menu opens, and reverses both when it closes.
        popupMenuViews.setVisibility(VISIBLE);
        maskView.setVisibility(VISIBLE);
        currentTabPosition = position;
    }

    /** Sets the text of the tab whose menu is open. */
    public void setTabText(String text) {
        if (currentTabPosition != -1) {
            tab(currentTabPosition).setText(text);
        }
    }

    public void closeMenu() {
        if (currentTabPosition == -1) return;
        tab(currentTabPosition).setTextColor(textUnselectedColor);
        tab(currentTabPosition).setCompoundDrawablesWithIntrinsicBounds(0, 0, menuUnselectedIcon, 0);
        popupMenuViews.setVisibility(GONE);
        maskView.setVisibility(GONE);
        currentTabPosition = -1;
    }
}
