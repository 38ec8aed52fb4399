// Stand-in for com.lzy.ninegrid (com.lzy.ninegrid.preview.ImagePreviewAdapter): the pages of the
// preview, one big image each, loaded through NineGridView's ImageLoader; a tap closes the preview.
package com.lzy.ninegrid.preview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lzy.ninegrid.ImageInfo;
import com.lzy.ninegrid.NineGridView;

import java.util.List;

public class ImagePreviewAdapter extends PagerAdapter {
    private final Context context;
    private final List<ImageInfo> imageInfo;
    private ImageView primaryImageView;

    public ImagePreviewAdapter(Context context, List<ImageInfo> imageInfo) {
        this.context = context;
        this.imageInfo = imageInfo;
    }

    @Override
    public int getCount() {
        return imageInfo == null ? 0 : imageInfo.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView view = new ImageView(container.getContext());
        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        ImageInfo info = imageInfo.get(position);
        NineGridView.ImageLoader loader = NineGridView.getImageLoader();
        if (loader != null) {
            // The cached thumbnail, if any, shows while the big image loads.
            Bitmap cached = loader.getCacheImage(info.thumbnailUrl);
            if (cached != null) view.setImageBitmap(cached);
            loader.onDisplayImage(container.getContext(), view, info.bigImageUrl);
        }
        view.setOnClickListener(v -> {
            if (context instanceof Activity) ((Activity) context).finish();
        });
        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        primaryImageView = (ImageView) object;
    }

    /** The image view of the page now shown, null before the first page is set. */
    public ImageView getPrimaryImageView() {
        return primaryImageView;
    }
}
