// Stand-in for com.youth.banner 1.x (com.youth.banner.Transformer): page animations for
// Banner.setBannerAnimation.
package com.youth.banner;

import android.support.v4.view.ViewPager;
import android.view.View;

public class Transformer {
    public static final Class<? extends ViewPager.PageTransformer> Stack = StackTransformer.class;

    /** The next page waits in place under the current one, which slides away off it. */
    public static class StackTransformer implements ViewPager.PageTransformer {
        @Override
        public void transformPage(View page, float position) {
            page.setTranslationX(position > 0 ? -page.getWidth() * position : 0f);
        }
    }
}
