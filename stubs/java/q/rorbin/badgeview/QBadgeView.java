// Stand-in for rorbin's QBadgeView: draws a number/text badge (a red circle or pill, "99+" above
// 99, hidden at 0) over a target view, through the target's overlay, at a gravity and offset.
package q.rorbin.badgeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;

public class QBadgeView extends View implements Badge {

    private final BadgeDrawable drawable = new BadgeDrawable();
    private final Paint background = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private View target;
    private String text = "";
    private int gravity = Gravity.END | Gravity.TOP;
    private float offsetX;
    private float offsetY;

    public QBadgeView(Context context) {
        super(context);
        background.setColor(0xFFE84E40);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11, getResources().getDisplayMetrics()));
        offsetX = offsetY = dp(1);
    }

    private float dp(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    public Badge bindTarget(View target) {
        if (this.target != null) {
            this.target.getOverlay().remove(drawable);
        }
        this.target = target;
        if (target != null) {
            drawable.setBounds(0, 0, target.getWidth(), target.getHeight());
            // Drawing in the target's ViewOverlay leaves the view tree as it is, whereas rorbin's
            // QBadgeView takes the target's place with a new container holding the target and the
            // badge.
            target.getOverlay().add(drawable);
            target.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> drawable.setBounds(0, 0, r - l, b - t));
        }
        return this;
    }

    private void refresh() {
        drawable.invalidateSelf();
        if (target != null) target.invalidate();
    }

    @Override
    public Badge setBadgeNumber(int badgeNum) {
        // A negative number hides the badge here, whereas rorbin's QBadgeView draws a small dot
        // for it.
        text = badgeNum <= 0 ? "" : badgeNum > 99 ? "99+" : String.valueOf(badgeNum);
        refresh();
        return this;
    }

    @Override
    public Badge setBadgeText(String badgeText) {
        // Empty text hides the badge too, where the library draws a dot for empty text and hides
        // the badge only on null.
        text = badgeText == null ? "" : badgeText;
        refresh();
        return this;
    }

    @Override
    public Badge setBadgeBackgroundColor(int color) {
        background.setColor(color);
        refresh();
        return this;
    }

    @Override
    public Badge setBadgeGravity(int gravity) {
        this.gravity = gravity;
        refresh();
        return this;
    }

    @Override
    public int getBadgeGravity() {
        return gravity;
    }

    @Override
    public Badge setGravityOffset(float offsetX, float offsetY, boolean isDpValue) {
        this.offsetX = isDpValue ? dp(offsetX) : offsetX;
        this.offsetY = isDpValue ? dp(offsetY) : offsetY;
        refresh();
        return this;
    }

    private class BadgeDrawable extends Drawable {
        private final RectF rect = new RectF();

        @Override
        public void draw(Canvas canvas) {
            if (text.isEmpty()) return;
            Rect b = getBounds();
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            float h = fm.descent - fm.ascent + dp(2);
            float w = Math.max(h, textPaint.measureText(text) + dp(8));
            int horizontal = Gravity.getAbsoluteGravity(gravity,
                    target != null ? target.getLayoutDirection() : getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
            float left = horizontal == Gravity.LEFT ? b.left + offsetX
                    : horizontal == Gravity.CENTER_HORIZONTAL ? b.centerX() - w / 2 + offsetX
                    : b.right - offsetX - w;
            int vertical = gravity & Gravity.VERTICAL_GRAVITY_MASK;
            float top = vertical == Gravity.BOTTOM ? b.bottom - offsetY - h
                    : vertical == Gravity.CENTER_VERTICAL ? b.centerY() - h / 2 + offsetY
                    : b.top + offsetY;
            rect.set(left, top, left + w, top + h);
            canvas.drawRoundRect(rect, h / 2, h / 2, background);
            canvas.drawText(text, rect.centerX(), rect.centerY() - (fm.descent + fm.ascent) / 2, textPaint);
        }

        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
