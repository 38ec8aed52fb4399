/*
 * Grid adapter for the kaomoji set that shows each emoticon as text instead of an image. getView
 * reuses a ViewHolder kept in the view's tag, binds the text and a click handler that reports the
 * entry and whether the cell is the delete cell, then calls updateUI. updateUI sizes the cell from
 * the page's available height, kept between a minimum and a maximum item height.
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

public class TextEmoticonsAdapter extends EmoticonsAdapter<EmoticonEntity> {
    /**
     * Its only public constructor, so the reflective factory in EmojiPanel, which uses constructor
     * index 0, creates it with these three arguments.
     */
    public TextEmoticonsAdapter(Context context, EmoticonPageEntity emoticonPageEntity, EmoticonClickListener onEmoticonClickListener) {
        super(context, emoticonPageEntity, onEmoticonClickListener);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextEmoticonsAdapter.ViewHolder holder;
        // A new view gets a holder stored as its tag; a recycled view reuses the tag, so the tag
        // must always be this ViewHolder type.
        if (convertView == null) {
            holder = new TextEmoticonsAdapter.ViewHolder();
            convertView = mInflater.inflate(R.layout.widget_emoji_item_text, null);
            holder.rootView=convertView;
            holder.ly_root = convertView.findViewById(R.id.ly_root);
            holder.tv_content = convertView.findViewById(R.id.tv_content);
            convertView.setTag(holder);
        } else {
            holder = (TextEmoticonsAdapter.ViewHolder) convertView.getTag();
        }
        final boolean isDelBtn=isDelBtn(position);
        final EmoticonEntity mode = mData.get(position);
        // A delete cell gets only the background. Its text view keeps whatever a recycled view
        // last showed.
        if (isDelBtn) {
            holder.ly_root.setBackgroundResource(com.keyboard.view.R.drawable.bg_emoticon);
        } else {
            holder.tv_content.setVisibility(View.VISIBLE);
            if (mode != null) {
                holder.tv_content.setText(mode.getContent());
                holder.ly_root.setBackgroundResource(com.keyboard.view.R.drawable.bg_emoticon);
            }
        }
        // The listener is reset on every bind, so a recycled view reports its current entry and
        // not an old one.
        holder.rootView.setOnClickListener(v -> {
            if (mOnEmoticonClickListener != null) {
                mOnEmoticonClickListener.onEmoticonClick(mode, Constants.EMOTICON_CLICK_TEXT, isDelBtn);
            }
        });

        updateUI(holder,parent);
        return convertView;
    }

    /**
     * Computes the cell height from the grid's parent height divided by the page's line count,
     * limited to between mItemHeightMin and mItemHeightMax. For example, with a parent of 600px, 3
     * lines, mItemHeight 100 and a 1.5 ratio: 600/3 = 200, min(200, 150) = 150, max(150, 100) =
     * 150.
     */
    @SuppressWarnings("SuspiciousNameCombination")
    protected void updateUI(TextEmoticonsAdapter.ViewHolder holder, ViewGroup parent)
    {
        if (mDefalutItemHeight != mItemHeight) {
            holder.tv_content.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mItemHeight));
        }
        // A value of 0 means not yet set, so both limits are derived from mItemHeight on the first
        // call and then kept for later cells.
        mItemHeightMax = mItemHeightMax != 0 ? mItemHeightMax : (int) (mItemHeight * mItemHeightMaxRatio);
        mItemHeightMin = mItemHeightMin != 0 ? mItemHeightMin : mItemHeight;
        // Relies on the grid's parent already being measured. Before that its height is 0, and the
        // cell falls back to mItemHeightMin.
        int maxHeight = Math.min(((View) parent.getParent()).getMeasuredHeight() / mEmoticonPageEntity.getLine(), mItemHeightMax);
        maxHeight = Math.max(maxHeight, mItemHeightMin);
        holder.ly_root.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, maxHeight));
    }

    /**
     * Holds the cell's views so a recycled convertView skips the findViewById lookups.
     */
    public static class ViewHolder {
        View rootView;
        TextView tv_content;
        View ly_root;
    }
}
