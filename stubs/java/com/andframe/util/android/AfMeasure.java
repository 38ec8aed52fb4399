// Stands in for the AndFrame framework (com.andframe): measures a view's wanted size.
package com.andframe.util.android;

import android.graphics.Point;
import android.view.View;

public class AfMeasure {

    /** Measures with no limits and returns the measured width and height. */
    public static Point measureView(View view) {
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(spec, spec);
        return new Point(view.getMeasuredWidth(), view.getMeasuredHeight());
    }
}
