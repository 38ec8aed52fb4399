// Stand-in for XhsEmoticonsKeyboard (sj.keyboard.adpater.EmoticonsAdapter): the cells of one
// emoticon grid page. The base cell is an image; a display listener, or a subclass, binds it.
package sj.keyboard.adpater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.IOException;
import java.util.ArrayList;

import sj.keyboard.data.EmoticonEntity;
import sj.keyboard.data.EmoticonPageEntity;
import sj.keyboard.interfaces.EmoticonClickListener;
import sj.keyboard.interfaces.EmoticonDisplayListener;
import sj.keyboard.utils.imageloader.ImageLoader;

/**
 * mData holds the page's emoticons, padded with null up to the delete cell when there is one, so
 * cells without an emoticon read null. Cell heights start at mItemHeight and are fitted to the
 * page height between mItemHeightMin and mItemHeightMax (mItemHeight * mItemHeightMaxRatio).
 */
public class EmoticonsAdapter<T> extends BaseAdapter {
    protected final Context mContext;
    protected final LayoutInflater mInflater;
    protected final ArrayList<T> mData = new ArrayList<>();
    protected final EmoticonPageEntity mEmoticonPageEntity;
    protected final EmoticonClickListener mOnEmoticonClickListener;
    protected EmoticonDisplayListener mOnDisPlayListener;
    protected int mDelbtnPosition = -1;
    protected int mItemHeight;
    protected int mDefalutItemHeight;
    protected int mItemHeightMax;
    protected int mItemHeightMin;
    protected double mItemHeightMaxRatio = 2;

    @SuppressWarnings("unchecked")
    public EmoticonsAdapter(Context context, EmoticonPageEntity emoticonPageEntity, EmoticonClickListener onEmoticonClickListener) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mEmoticonPageEntity = emoticonPageEntity;
        mOnEmoticonClickListener = onEmoticonClickListener;
        mItemHeight = mDefalutItemHeight = (int) (48 * context.getResources().getDisplayMetrics().density);
        if (emoticonPageEntity.getEmoticonList() != null) mData.addAll(emoticonPageEntity.getEmoticonList());
        EmoticonPageEntity.DelBtnStatus status = emoticonPageEntity.getDelBtnStatus();
        if (status == EmoticonPageEntity.DelBtnStatus.LAST) {
            int cells = emoticonPageEntity.getLine() * emoticonPageEntity.getRow();
            while (mData.size() < cells) mData.add(null);
            mDelbtnPosition = cells - 1;
        } else if (status == EmoticonPageEntity.DelBtnStatus.FOLLOW) {
            mData.add(null);
            mDelbtnPosition = mData.size() - 1;
        }
    }

    public void setOnDisPlayListener(EmoticonDisplayListener listener) {
        mOnDisPlayListener = listener;
    }

    public boolean isDelBtn(int position) {
        return position == mDelbtnPosition;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // The library inflates its own cell layout; this stub builds the cell in code, a
            // padded LinearLayout holding one ImageView.
            LinearLayout root = new LinearLayout(mContext);
            int pad = mItemHeight / 6;
            root.setPadding(pad, pad, pad, pad);
            holder.iv_emoticon = new ImageView(mContext);
            holder.iv_emoticon.setScaleType(ImageView.ScaleType.FIT_CENTER);
            root.addView(holder.iv_emoticon, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            holder.rootView = holder.ly_root = root;
            convertView = root;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        boolean isDelBtn = isDelBtn(position);
        T item = mData.get(position);
        if (mOnDisPlayListener != null) {
            mOnDisPlayListener.onBindView(position, parent, holder, item, isDelBtn);
        } else if (item instanceof EmoticonEntity) {
            try {
                ImageLoader.getInstance(mContext).displayImage(((EmoticonEntity) item).getIconUri(), holder.iv_emoticon);
            } catch (IOException e) {
                holder.iv_emoticon.setImageDrawable(null);
            }
            holder.rootView.setOnClickListener(v -> {
                if (mOnEmoticonClickListener != null) mOnEmoticonClickListener.onEmoticonClick(item, 0, isDelBtn);
            });
        }
        updateUI(holder, parent);
        return convertView;
    }

    /** Fits the cell to 1/line of the page height, kept between the min and max cell height. */
    protected void updateUI(ViewHolder holder, ViewGroup parent) {
        mItemHeightMax = mItemHeightMax != 0 ? mItemHeightMax : (int) (mItemHeight * mItemHeightMaxRatio);
        mItemHeightMin = mItemHeightMin != 0 ? mItemHeightMin : mItemHeight;
        int pageHeight = parent.getParent() instanceof View ? ((View) parent.getParent()).getMeasuredHeight() : 0;
        int height = Math.max(Math.min(pageHeight / Math.max(1, mEmoticonPageEntity.getLine()), mItemHeightMax), mItemHeightMin);
        holder.ly_root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
    }

    public static class ViewHolder {
        public View rootView;
        public LinearLayout ly_root;
        public ImageView iv_emoticon;
    }
}
