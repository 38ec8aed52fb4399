// Stand-in for com.youth.banner 1.x (com.youth.banner.listener.OnBannerListener): a tap on a page.
package com.youth.banner.listener;

public interface OnBannerListener {
    /** position indexes the list given to Banner.setImages. */
    void OnBannerClick(int position);
}
