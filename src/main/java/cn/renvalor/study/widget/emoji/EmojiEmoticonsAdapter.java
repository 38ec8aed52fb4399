/*
 * Renders one page of emoticons as text cells in a keyboard grid, with a delete button at the
 * positions the base adapter marks. getView reuses or inflates a cell, fills it for either the
 * delete case or the text case, attaches a click listener, and then calls updateUI to size the
 * cell. updateUI reads the base class's height fields and fills them lazily, so every cell on the
 * page gets the same clamped row height.
 */
package cn.renvalor.study.widget.emoji;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.renvalor.study.app.R;

import sj.keyboard.adpater.EmoticonsAdapter;
import sj.keyboard.data.EmoticonEntity;
import sj.keyboard.data.EmoticonPageEntity;
import sj.keyboard.interfaces.EmoticonClickListener;

public class EmojiEmoticonsAdapter extends EmoticonsAdapter<EmoticonEntity> {
    public EmojiEmoticonsAdapter(Context context, EmoticonPageEntity emoticonPageEntity, EmoticonClickListener onEmoticonClickListener) {
        super(context, emoticonPageEntity, onEmoticonClickListener);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // New cells are inflated and their views cached in a ViewHolder tag; recycled cells reuse
        // that tag, so viewHolder is set after either branch.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.widget_emoji_item_text, null);
            viewHolder.rootView = convertView;
            viewHolder.ly_root = convertView.findViewById(R.id.ly_root);
            viewHolder.tv_content = convertView.findViewById(R.id.tv_content);
            viewHolder.tv_content.setTextSize(25);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final boolean isDelBtn = isDelBtn(position);
        final EmoticonEntity emoticonEntity = mData.get(position);
        if (isDelBtn) {
            viewHolder.ly_root.setBackgroundResource(com.keyboard.view.R.drawable.bg_emoticon);
            viewHolder.tv_content.setBackgroundResource(R.mipmap.ic_emoji_delete);
            viewHolder.tv_content.setText(null);
        } else if (emoticonEntity != null) {
            // Clearing the background removes any delete icon left on a recycled cell.
            viewHolder.tv_content.setBackgroundResource(0);
            viewHolder.tv_content.setText(emoticonEntity.getContent());
            viewHolder.ly_root.setBackgroundResource(com.keyboard.view.R.drawable.bg_emoticon);
        }

        // The listener is replaced on every bind, so it reports this position's entity and delete
        // flag rather than those from the view's previous use.
        viewHolder.rootView.setOnClickListener(v -> {
            if (mOnEmoticonClickListener != null) {
                mOnEmoticonClickListener.onEmoticonClick(emoticonEntity, Constants.EMOTICON_CLICK_TEXT, isDelBtn);
            }
        });

        updateUI(viewHolder, parent);
        return convertView;
    }


    /**
     * Sets the row height to the grandparent's measured height divided by the line count, clamped
     * between min and max. For example, 600 px over 3 lines gives 200, which a max of 180 cuts to
     * 180. Before layout the measured height is 0, so the min is used.
     */
    protected void updateUI(ViewHolder viewHolder, ViewGroup parent) {
        if (mDefalutItemHeight != mItemHeight) {
            viewHolder.tv_content.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mItemHeight));
        }

        // Max and min are filled once, while they are still 0, from mItemHeight; later calls keep
        // those values.
        mItemHeightMax = mItemHeightMax != 0 ? mItemHeightMax : (int) (mItemHeight * mItemHeightMaxRatio);
        mItemHeightMin = mItemHeightMin != 0 ? mItemHeightMin : mItemHeight;

        int containerHeight = ((View) parent.getParent()).getMeasuredHeight();
        int line = mEmoticonPageEntity.getLine();

        int height = Math.min(containerHeight / line, mItemHeightMax);
        height = Math.max(height, mItemHeightMin);
        ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        viewHolder.ly_root.setLayoutParams(layoutParams);
    }

    public static class ViewHolder {
        View rootView;
        TextView tv_content;
        View ly_root;
    }
}
