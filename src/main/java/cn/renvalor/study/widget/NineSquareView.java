/*
 * Shows attachments in a nine-image grid. In layout-editor mode it fills the grid with a random
 * number (0 to 8) of placeholder images. attach() binds a FilesModel, and a tap is routed by
 * attachment: FileType 3 opens a preview activity with each thumbnail's on-screen geometry,
 * documents open AttachViewFragment, and anything else is downloaded.
 */
package cn.renvalor.study.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import cn.renvalor.study.activity.ImagePreviewLongClickActivity;
import cn.renvalor.study.adapter.NineGridViewUrlAdapter;
import cn.renvalor.study.app.R;
import cn.renvalor.study.fragment.common.AttachViewFragment;
import cn.renvalor.study.model.service3.common.FilesModel;
import cn.renvalor.study.model.service3.resource.Attach;

import com.valnora.$;
import com.lzy.ninegrid.ImageInfo;
import com.lzy.ninegrid.NineGridView;
import com.lzy.ninegrid.NineGridViewAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class NineSquareView extends NineGridView {
    public NineSquareView(Context context) {
        super(context);
    }

    public NineSquareView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NineSquareView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (isInEditMode()) {
            List<ImageInfo> list = new ArrayList<>();
            int count = new Random().nextInt(9);
            for (int i = 0; i < count; i++) {
                list.add(new ImageInfo());
            }
            setAdapter(new NineGridViewAdapter(getContext(), list) {
                @Override protected ImageView generateImageView(Context context) {
                    ImageView view = super.generateImageView(context);
                    view.setImageResource(R.drawable.ic_default_image);
                    return view;
                }
            });
        }
    }

    public void attach(FilesModel files) {
        // The tapped grid index is used directly on attaches, so attaches and imgList must have
        // the same order for every shown item.
        List<Attach> attaches = files.ImgFileList;
        List<String> imgList = files.attaches();
        setAdapter(new NineGridViewUrlAdapter(getContext(), imgList) {
            // The status bar height is read once, when the adapter is created, and reused for
            // every click.
            private final int statusHeight = getStatusHeight(context);

            @Override protected void onImageItemClick(Context context, NineGridView gridView, int index, List<ImageInfo> list) {
                Attach attach = attaches.get(index);
                if (attach.FileType == 3)
                    superImageItemClick(context, gridView, index, list);
                else if (attach.isDocument())
                    $.pager().startFragment(AttachViewFragment.class, "EXTRA_DATA", attach);
                else
                    attach.download();
            }

            void superImageItemClick(Context context, NineGridView gridView, int index, List<ImageInfo> list) {
                for (int i = 0; i < list.size(); i++) {
                    ImageInfo imageInfo = list.get(i);
                    View imageView;
                    // Images beyond the visible cells borrow the last cell's geometry, so with max
                    // size 9 and 12 images, indices 9 to 11 all use child 8.
                    if (i < gridView.getMaxSize()) {
                        imageView = gridView.getChildAt(i);
                    } else {
                        imageView = gridView.getChildAt(gridView.getMaxSize() - 1);
                    }

                    imageInfo.imageViewWidth = imageView.getWidth();
                    imageInfo.imageViewHeight = imageView.getHeight();
                    int[] points = new int[2];
                    imageView.getLocationInWindow(points);
                    imageInfo.imageViewX = points[0];
                    // Subtracting the status bar height makes Y relative to the content area below
                    // it.
                    imageInfo.imageViewY = points[1] - statusHeight;// 状态栏高度
                }

                // The preview receives the geometry list and the tapped index as its starting
                // item.
                Intent intent = new Intent(context, ImagePreviewLongClickActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("IMAGE_INFO", (Serializable) list);
                bundle.putInt("CURRENT_ITEM", index);
                intent.putExtras(bundle);
                context.startActivity(intent);
                ((Activity) context).overridePendingTransition(0, 0);
            }
        });
    }
}
