package cn.renvalor.study.widget.smartdrawerlayout;

import android.graphics.PointF;
import android.view.View;
import android.view.ViewGroup;

public class ScrollBoundaryUtil {

    /**
     * Return whether the specified raw point relative parent's coordinates lies inside the view.
     */
    public static boolean isTransformedTouchPointInView(ViewGroup parent, View child, float x, float y,
                                                        PointF inOutPoint) {
        if (child.getVisibility() != View.VISIBLE) {
            return false;
        }

        final float[] point = {x, y};
        transformPointToViewLocal(parent, child, point);
        // Zero slop, so only points strictly inside the child's bounds count.
        final boolean isInView = pointInView(child, point[0], point[1], 0);
        if (isInView && inOutPoint != null) {
            // inOutPoint receives the parent-to-child offset, not the local point itself.
            inOutPoint.set(point[0] - x, point[1] - y);
        }
        return isInView;
    }

    /**
     * Convert a point from the parent's coordinates to the child's local coordinates.
     */
    public static void transformPointToViewLocal(ViewGroup parent, View child, float[] point) {

        // Only the parent's scroll and the child's left/top are applied; translation, scale and
        // rotation are not.
        point[0] += parent.getScrollX() - child.getLeft();
        point[1] += parent.getScrollY() - child.getTop();
    }

    /**
     * Return whether the specified point (x, y) relative view's coordinates lies inside the view.
     */
    public static boolean pointInView(View child, float x, float y, float slop) {
        final float minX = -slop;
        final float minY = -slop;
        final float maxX = child.getWidth() + slop;
        final float maxY = child.getHeight() + slop;
        // Right and bottom edges are exclusive; a positive slop widens every side equally.
        return x >= minX && y >= minY && x < maxX && y < maxY;
    }
}
