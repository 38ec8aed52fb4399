// Stand-in for com.lzy.ninegrid (com.lzy.ninegrid.preview.ImagePreviewActivity): a black full
// screen pager over the IMAGE_INFO list, opened at CURRENT_ITEM, with an "n/total" line on top.
// Its pager has the id R.id.viewPager (stubs/res/ninegrid).
package com.lzy.ninegrid.preview;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lzy.ninegrid.ImageInfo;

import java.util.List;

public class ImagePreviewActivity extends Activity {
    public static final String IMAGE_INFO = "IMAGE_INFO";
    public static final String CURRENT_ITEM = "CURRENT_ITEM";

    private ImagePreviewAdapter imagePreviewAdapter;
    private TextView tvPager;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        List<ImageInfo> images = (List<ImageInfo>) getIntent().getSerializableExtra(IMAGE_INFO);
        int current = getIntent().getIntExtra(CURRENT_ITEM, 0);

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        ViewPager pager = new ViewPager(this);
        int id = getResources().getIdentifier("viewPager", "id", getPackageName());
        pager.setId(id != 0 ? id : View.generateViewId());
        root.addView(pager, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        tvPager = new TextView(this);
        tvPager.setTextColor(Color.WHITE);
        tvPager.setPadding(0, 24, 0, 0);
        root.addView(tvPager, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        setContentView(root);

        imagePreviewAdapter = new ImagePreviewAdapter(this, images);
        pager.setAdapter(imagePreviewAdapter);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPosition(position);
            }
        });
        // This stub opens straight on the chosen page. The library's preview grows the image out
        // of its grid cell, using the cell position and size in each ImageInfo, which this stub
        // does not use.
        pager.setCurrentItem(current);
        showPosition(current);
    }

    private void showPosition(int position) {
        tvPager.setText((position + 1) + "/" + imagePreviewAdapter.getCount());
    }
}
