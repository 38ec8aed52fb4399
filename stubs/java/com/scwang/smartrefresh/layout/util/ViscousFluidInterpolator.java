// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout.util.ViscousFluidInterpolator):
// fast start, long soft stop, as a fluid that slows by viscosity.
package com.scwang.smartrefresh.layout.util;

import android.view.animation.Interpolator;

public class ViscousFluidInterpolator implements Interpolator {
    private static final float SCALE = 8f;
    private static final float NORMALIZE = 1f / fluid(1f);

    /** Exponential approach to 1 in two parts, joined at x = 1/SCALE. */
    private static float fluid(float x) {
        x *= SCALE;
        if (x < 1f) {
            return x - (1f - (float) Math.exp(-x));
        }
        float start = 0.36787944f; // 1/e
        return start + (1f - (float) Math.exp(1f - x)) * (1f - start);
    }

    @Override
    public float getInterpolation(float input) {
        return NORMALIZE * fluid(input);
    }
}
