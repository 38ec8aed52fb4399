// Stand-in for com.lzy.ninegrid (com.lzy.ninegrid.preview.NineGridViewClickAdapter): a grid
// adapter whose cell tap opens ImagePreviewActivity at that image.
package com.lzy.ninegrid.preview;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.lzy.ninegrid.ImageInfo;
import com.lzy.ninegrid.NineGridView;
import com.lzy.ninegrid.NineGridViewAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NineGridViewClickAdapter extends NineGridViewAdapter {

    public NineGridViewClickAdapter(Context context, List<ImageInfo> imageInfo) {
        super(context, imageInfo);
    }

    /** Notes every image's cell bounds (images past the grid take the last cell), then opens the preview. */
    @Override
    protected void onImageItemClick(Context context, NineGridView nineGridView, int index, List<ImageInfo> imageInfo) {
        int statusHeight = getStatusHeight(context);
        for (int i = 0; i < imageInfo.size(); i++) {
            View cell = nineGridView.getChildAt(Math.min(i, nineGridView.getChildCount() - 1));
            ImageInfo info = imageInfo.get(i);
            info.imageViewWidth = cell.getWidth();
            info.imageViewHeight = cell.getHeight();
            int[] points = new int[2];
            cell.getLocationInWindow(points);
            info.imageViewX = points[0];
            info.imageViewY = points[1] - statusHeight;
        }
        Intent intent = new Intent(context, ImagePreviewActivity.class);
        intent.putExtra(ImagePreviewActivity.IMAGE_INFO, (Serializable) new ArrayList<>(imageInfo));
        intent.putExtra(ImagePreviewActivity.CURRENT_ITEM, index);
        context.startActivity(intent);
    }

    /** The status bar height in px, 0 if the system has none. */
    public int getStatusHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
