// Stand-in for XhsEmoticonsKeyboard (sj.keyboard.widget.EmoticonsEditText): an EditText that runs
// its emoticon filters on every text change and reports the back key.
package sj.keyboard.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

public class EmoticonsEditText extends EditText {

    public interface OnBackKeyClickListener {
        void onBackKeyClick();
    }

    private List<EmoticonFilter> mFilters;
    private OnBackKeyClickListener mOnBackKeyClickListener;

    public EmoticonsEditText(Context context) {
        super(context);
    }

    public EmoticonsEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmoticonsEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void addEmoticonFilter(EmoticonFilter filter) {
        if (mFilters == null) mFilters = new ArrayList<>();
        mFilters.add(filter);
    }

    public void setOnBackKeyClickListener(OnBackKeyClickListener listener) {
        mOnBackKeyClickListener = listener;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Null while the super constructor sets the first text.
        if (mFilters != null) {
            for (EmoticonFilter filter : mFilters) {
                filter.filter(this, text, start, lengthBefore, lengthAfter);
            }
        }
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                && mOnBackKeyClickListener != null) {
            mOnBackKeyClickListener.onBackKeyClick();
        }
        return super.dispatchKeyEventPreIme(event);
    }
}
