/*
 * Interpolates between two packed ARGB colour ints one channel at a time, linearly by fraction.
 */
package cn.renvalor.study.util;

public class ArgbEvaluator extends android.animation.ArgbEvaluator {

    @Override
    public Object evaluate(float fraction, Object startValue, Object endValue) {
        int startInt = (Integer) startValue;
        int a0 = startInt>>24&0xff;
        int r0 = startInt>>16&0xff;
        int g0 = startInt>>8&0xff;
        int b0 = startInt&0xff;

        int endInt = (Integer) endValue;
        int a1 = endInt>>24&0xff;
        int r1 = endInt>>16&0xff;
        int g1 = endInt>>8&0xff;
        int b1 = endInt&0xff;

        // Each channel becomes start + (int)(fraction*(end-start)). For example, red going from
        // 0x00 to 0xFF at fraction 0.5 gives 127, because the cast truncates toward zero.
        return  (a0 + (int) (fraction * (a1 - a0)))<<24
              | (r0 + (int) (fraction * (r1 - r0)))<<16
              | (g0 + (int) (fraction * (g1 - g0)))<<8
              |  b0 + (int) (fraction * (b1 - b0));
    }
}
