// Stand-in for FlycoRoundView's RoundViewDelegate: builds the rounded fill/stroke background
// (with a pressed state) of a RoundTextView from rv_* attributes and setters.
package com.flyco.roundview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class RoundViewDelegate {

    private final View view;
    private int backgroundColor;
    private int backgroundPressColor;
    private int cornerRadius;
    private int strokeWidth;
    private int strokeColor;
    private int strokePressColor;
    private int textPressColor;
    private boolean radiusHalfHeight;
    private boolean widthHeightEqual;

    public RoundViewDelegate(View view, Context context, AttributeSet attrs) {
        this.view = view;
        backgroundColor = color(context, attrs, "rv_backgroundColor", Color.TRANSPARENT);
        backgroundPressColor = color(context, attrs, "rv_backgroundPressColor", Integer.MAX_VALUE);
        cornerRadius = dimen(context, attrs, "rv_cornerRadius", 0);
        strokeWidth = dimen(context, attrs, "rv_strokeWidth", 0);
        strokeColor = color(context, attrs, "rv_strokeColor", Color.TRANSPARENT);
        strokePressColor = color(context, attrs, "rv_strokePressColor", Integer.MAX_VALUE);
        textPressColor = color(context, attrs, "rv_textPressColor", Integer.MAX_VALUE);
        radiusHalfHeight = bool(context, attrs, "rv_isRadiusHalfHeight");
        widthHeightEqual = bool(context, attrs, "rv_isWidthHeightEqual");
    }

    /** Reads one app attribute by name, so no generated R of this package is needed. */
    static TypedArray attr(Context context, AttributeSet attrs, String name) {
        int id = context.getResources().getIdentifier(name, "attr", context.getPackageName());
        return id == 0 ? null : context.obtainStyledAttributes(attrs, new int[]{id});
    }

    private static int color(Context c, AttributeSet attrs, String name, int def) {
        TypedArray a = attr(c, attrs, name);
        if (a == null) return def;
        int v = a.getColor(0, def);
        a.recycle();
        return v;
    }

    private static int dimen(Context c, AttributeSet attrs, String name, int def) {
        TypedArray a = attr(c, attrs, name);
        if (a == null) return def;
        int v = a.getDimensionPixelSize(0, def);
        a.recycle();
        return v;
    }

    private static boolean bool(Context c, AttributeSet attrs, String name) {
        TypedArray a = attr(c, attrs, name);
        if (a == null) return false;
        boolean v = a.getBoolean(0, false);
        a.recycle();
        return v;
    }

    public void setBackgroundColor(int color) {
        backgroundColor = color;
        setBgSelector();
    }

    public void setBackgroundPressColor(int color) {
        backgroundPressColor = color;
        setBgSelector();
    }

    /** Width in pixels. */
    public void setStrokeWidth(int px) {
        // The value is stored unchanged, unlike FlycoRoundView, whose setStrokeWidth converts its
        // argument from dp.
        strokeWidth = px;
        setBgSelector();
    }

    public void setStrokeColor(int color) {
        strokeColor = color;
        setBgSelector();
    }

    public boolean isRadiusHalfHeight() {
        return radiusHalfHeight;
    }

    public boolean isWidthHeightEqual() {
        return widthHeightEqual;
    }

    private GradientDrawable shape(int fill, int stroke) {
        GradientDrawable d = new GradientDrawable();
        d.setColor(fill);
        d.setCornerRadius(radiusHalfHeight ? view.getHeight() / 2f : cornerRadius);
        d.setStroke(strokeWidth, stroke);
        return d;
    }

    public void setBgSelector() {
        // The background is always a StateListDrawable with one radius for all corners, while
        // FlycoRoundView also reads per-corner radii and can use a RippleDrawable
        // (rv_isRippleEnable) on Lollipop and up.
        StateListDrawable bg = new StateListDrawable();
        if (backgroundPressColor != Integer.MAX_VALUE || strokePressColor != Integer.MAX_VALUE) {
            bg.addState(new int[]{android.R.attr.state_pressed}, shape(
                    backgroundPressColor == Integer.MAX_VALUE ? backgroundColor : backgroundPressColor,
                    strokePressColor == Integer.MAX_VALUE ? strokeColor : strokePressColor));
        }
        bg.addState(new int[]{}, shape(backgroundColor, strokeColor));
        view.setBackground(bg);
        if (textPressColor != Integer.MAX_VALUE && view instanceof TextView) {
            TextView tv = (TextView) view;
            int normal = tv.getTextColors().getDefaultColor();
            tv.setTextColor(new android.content.res.ColorStateList(
                    new int[][]{{android.R.attr.state_pressed}, {}}, new int[]{textPressColor, normal}));
        }
    }
}
