/*
 * Supplies images to a banner widget: displayImage is called with each item's path and passes
 * either a BannerItem's imgUrl or the path's string form as the image of the given ImageView, with
 * center-crop scaling.
 */
package cn.renvalor.study.adapter;

import android.content.Context;
import android.widget.ImageView;

import cn.renvalor.study.$;
import cn.renvalor.study.app.R;
import cn.renvalor.study.widget.banner.BannerItem;

import com.andframe.annotation.pager.BindLayout;
import com.youth.banner.loader.ImageLoader;

@BindLayout(R.layout.item_home_banner)
public class BannerAdapter extends ImageLoader {
    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        if (path instanceof BannerItem) {
            $.query(imageView)
                    .image(((BannerItem) path).imgUrl)
                    .scaleType(ImageView.ScaleType.CENTER_CROP);
        } else {
            // String concatenation turns any non-BannerItem path into text, so a null path becomes
            // the string "null".
            $.query(imageView)
                    .image("" + path)
                    .scaleType(ImageView.ScaleType.CENTER_CROP);
        }
    }
}
