// Stand-in for XhsEmoticonsKeyboard (sj.keyboard.widget.EmoticonsToolBarView): a scrolling row of
// page-set icons; a tap reports the set, and the current set's icon is highlighted.
package sj.keyboard.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.IOException;

import sj.keyboard.data.PageSetEntity;
import sj.keyboard.utils.imageloader.ImageLoader;

public class EmoticonsToolBarView extends HorizontalScrollView {

    public interface OnToolBarItemClickListener {
        void onToolBarItemClick(PageSetEntity pageSetEntity);
    }

    private final LinearLayout mItems;
    private OnToolBarItemClickListener mListener;

    public EmoticonsToolBarView(Context context) {
        this(context, null);
    }

    public EmoticonsToolBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        mItems = new LinearLayout(context);
        addView(mItems, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnToolBarItemClickListener(OnToolBarItemClickListener listener) {
        mListener = listener;
    }

    public void addToolItemView(PageSetEntity pageSetEntity) {
        float density = getResources().getDisplayMetrics().density;
        ImageView item = new ImageView(getContext());
        int pad = (int) (8 * density);
        item.setPadding(pad, pad / 2, pad, pad / 2);
        item.setScaleType(ImageView.ScaleType.FIT_CENTER);
        item.setTag(pageSetEntity.getUuid());
        try {
            ImageLoader.getInstance(getContext()).displayImage(pageSetEntity.getIconUri(), item);
        } catch (IOException e) {
            item.setImageDrawable(null);
        }
        item.setOnClickListener(v -> {
            if (mListener != null) mListener.onToolBarItemClick(pageSetEntity);
        });
        mItems.addView(item, new LinearLayout.LayoutParams((int) (50 * density), LinearLayout.LayoutParams.MATCH_PARENT));
    }

    public void setToolBtnSelect(String uuid) {
        for (int i = 0; i < mItems.getChildCount(); i++) {
            View item = mItems.getChildAt(i);
            boolean selected = uuid != null && uuid.equals(item.getTag());
            item.setBackgroundColor(selected ? 0xFFE0E0E0 : 0);
            if (selected) smoothScrollTo(Math.max(0, item.getLeft() - getWidth() / 2 + item.getWidth() / 2), 0);
        }
    }
}
