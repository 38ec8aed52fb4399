// Stand-in for FlycoDialog's NormalDialog: a title, a content text and one to three buttons,
// each with an optional OnBtnClickL (a button without one just dismisses the dialog).
package com.flyco.dialog.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.dialog.listener.OnBtnClickL;

public class NormalDialog extends Dialog {

    public static final int STYLE_ONE = 0;

    private String title = "温馨提示";
    private String content = "";
    private int style = STYLE_ONE;
    private int contentGravity = Gravity.CENTER_VERTICAL;
    private int btnNum = 2;
    private String[] btnTexts = {"取消", "确定", "继续"};
    private OnBtnClickL[] listeners = new OnBtnClickL[3];

    public NormalDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public NormalDialog title(String title) {
        this.title = title;
        return this;
    }

    public NormalDialog content(String content) {
        this.content = content;
        return this;
    }

    public NormalDialog style(int style) {
        this.style = style;
        return this;
    }

    public NormalDialog contentGravity(int gravity) {
        this.contentGravity = gravity;
        return this;
    }

    public NormalDialog btnNum(int num) {
        if (num < 1 || num > 3) {
            throw new IllegalStateException("btnNum is [1,3]!");
        }
        this.btnNum = num;
        return this;
    }

    /** Texts from left to right; the count should match btnNum. */
    public NormalDialog btnText(String... texts) {
        // Entries past the third are dropped and any count is accepted, unlike FlycoDialog, which
        // throws an IllegalStateException when the count is outside 1 to 3.
        System.arraycopy(texts, 0, btnTexts, 0, Math.min(texts.length, 3));
        return this;
    }

    /** Click callbacks from left to right; null entries just dismiss. */
    public void setOnBtnClickL(OnBtnClickL... ls) {
        // Any count is accepted here and entries past the third are dropped, unlike FlycoDialog,
        // which throws an IllegalStateException when the count is outside 1 to 3.
        listeners = new OnBtnClickL[3];
        if (ls != null) System.arraycopy(ls, 0, listeners, 0, Math.min(ls.length, 3));
    }

    private int dp(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getContext().getResources().getDisplayMetrics());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context c = getContext();
        LinearLayout root = new LinearLayout(c);
        root.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(dp(5));
        root.setBackground(bg);

        TextView titleView = new TextView(c);
        titleView.setText(title);
        titleView.setTextSize(20);
        titleView.setTextColor(style == STYLE_ONE ? 0xFF61AEDC : 0xFF383838);
        titleView.setGravity(style == STYLE_ONE ? Gravity.CENTER_VERTICAL : Gravity.CENTER);
        titleView.setPadding(dp(15), dp(15), dp(15), dp(10));
        root.addView(titleView);
        if (style == STYLE_ONE) {
            TextView line = new TextView(c);
            line.setBackgroundColor(0xFF61AEDC);
            root.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(1)));
        }
        TextView contentView = new TextView(c);
        contentView.setText(content);
        contentView.setTextSize(17);
        contentView.setTextColor(0xFF383838);
        contentView.setGravity(contentGravity);
        contentView.setPadding(dp(15), dp(10), dp(15), dp(10));
        contentView.setMinHeight(dp(68));
        root.addView(contentView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout buttons = new LinearLayout(c);
        for (int i = 0; i < btnNum; i++) {
            final int index = i;
            TextView btn = new TextView(c);
            btn.setText(btnTexts[i]);
            btn.setTextSize(15);
            btn.setTextColor(0xFF8A8A8A);
            btn.setGravity(Gravity.CENTER);
            btn.setClickable(true);
            btn.setOnClickListener(v -> {
                if (listeners[index] != null) {
                    listeners[index].onBtnClick();
                } else {
                    dismiss();
                }
            });
            buttons.addView(btn, new LinearLayout.LayoutParams(0, dp(45), 1f));
        }
        root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout((int) (c.getResources().getDisplayMetrics().widthPixels * 0.88f),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}
