/*
 * A horizontal breadcrumb bar: a home button followed by one TextView per pushed name, inside a
 * LinearLayout. Clicking a crumb asks the IFilePathListener, and the crumbs after it are removed
 * only if the listener returns true; goBack does the same from code. After pushPath and goBack, a
 * shared main-thread Handler runs this view as a Runnable to scroll toward the newest crumb.
 * goBack calls the listener without a null check, so setListener must come first.
 */
package cn.renvalor.study.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.renvalor.study.app.R;

import com.andframe.util.android.AfMeasure;

public class FilePathView extends HorizontalScrollView implements View.OnClickListener, Runnable {

	private int deviation = 24;

	private static final int DELAYMILLIS = 150;

	/**
	 * The Handler is static and bound to the main looper, so every instance posts to the same
	 * UI-thread queue.
	 */
	private static final Handler mHandler = new Handler(Looper.getMainLooper());

	private TextView mBtHome = null;
	private LinearLayout mContains = null;
	private IFilePathListener mListener = null;
    private FrameLayout.LayoutParams mLpContains = null;
	private LinearLayout.LayoutParams mLpPath = null,mLpHome = null;

	/**
	 * A callback returning true accepts the navigation, and only then is the bar changed. The
	 * result of onGoCurrent is ignored.
	 */
	public static interface IFilePathListener {
		public boolean onGoHome(FilePathView view);
		public boolean onGoCurrent(FilePathView view);
		public boolean onGoBack(FilePathView view, int layers);
	}

    public FilePathView(Context context) {
        super(context);
        initialization(context);
    }

    public FilePathView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialization(context);
    }

	public void setListener(IFilePathListener le){
		mListener = le;
	}

	private void initialization(Context context) {
		// Nothing is built in the layout editor, so mContains and mBtHome stay null there.
		if (!isInEditMode()) {
			mContains = new LinearLayout(context);
			mContains.setOrientation(LinearLayout.HORIZONTAL);
			mLpContains = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.MATCH_PARENT);
			addView(mContains,mLpContains);
			mBtHome = new TextView(context);
			mBtHome.setGravity(Gravity.CENTER);
			// The tag holds the home name so the text can be restored after going home. It is
			// empty until setHomeName runs.
			mBtHome.setTag("");
			mBtHome.setOnClickListener(this);
			mBtHome.setBackgroundResource(R.drawable.selector_fm_homebar);
            // Crumb params copy the container's WRAP_CONTENT width and MATCH_PARENT height.
            mLpHome = new LinearLayout.LayoutParams(mLpContains);
            mLpPath = new LinearLayout.LayoutParams(mLpContains);
			mContains.addView(mBtHome,mLpHome);
		}
	}

	@Override
	public void onClick(View view) {
		// The last child is the current entry, so clicking it reports onGoCurrent. This includes
		// the home button when no crumbs exist.
		int location = mContains.indexOfChild(view);
		if (location == mContains.getChildCount()-1) {
			if (mListener != null) {
				mListener.onGoCurrent(this);
			}
		}else if (view == mBtHome) {
			// Going home restores the text from the tag and rebuilds the row with only the home
			// button.
			if (mListener != null && mListener.onGoHome(this)) {
				mBtHome.setText(mBtHome.getTag().toString());
				mContains.removeAllViews();
                mContains.addView(mBtHome,mLpHome);//防止此按钮位置改变导致 为题
			}
		}else if (mListener != null) {
			// layers counts the crumbs after the clicked one. For example, with 4 children,
			// clicking index 1 gives 2.
			int layers = mContains.getChildCount() - location - 1;
			if (mListener.onGoBack(this, layers)) {
				// i is never incremented, because each removal shifts the next child into index i.
				// The loop ends once only indices up to location remain.
				for (int i = location+1;i < mContains.getChildCount();){
                    mContains.removeViewAt(i);
				}
			}
		}
	}

	public void pushPath(String name) {
		TextView pathview = new TextView(getContext());
		pathview.setOnClickListener(this);
		pathview.setText(name);
		pathview.setGravity(Gravity.CENTER);
		pathview.setBackgroundResource(R.drawable.selector_fm_pathbar);
		mContains.addView(pathview,mLpPath);
		// The delay lets the new crumb be laid out before run() measures the row.
		mHandler.postDelayed(this,DELAYMILLIS);
	}

	public int getLayers() {
		return mContains.getChildCount();
	}

	public boolean goBack(int count) {
		int index = mContains.getChildCount();
		// count must be positive and must leave at least the home button. For example, with 3
		// children, count may be 1 or 2.
		if (count > 0 && index - count >= 1) {
			if (mListener.onGoBack(this, count)) {
				for (int i = index - count;i < mContains.getChildCount();) {
					mContains.removeViewAt(i);
					// Leaves i unchanged, since each removal shifts the next child down into index
					// i.
					i = i - 1 + 1;
				}
			}
			//最后一个或已没有分支,则回到home
			if (mContains.getChildCount() == 1) {
				mBtHome.setText(mBtHome.getTag().toString());
			}
			// The scroll is rescheduled even when the listener refuses.
			mHandler.postDelayed(this,DELAYMILLIS);
			return true;
		}
		return false;
	}
	
	@Override
	public void run() {
		//动态调整滚动条
		int width = AfMeasure.measureView(mContains).x;
		// When the row overflows, this scrolls so its right end is visible; otherwise it returns
		// to the start. For example, a 900 px row in a 600 px view scrolls to x=300.
		if (width > getWidth()) {
			smoothScrollTo(width-getWidth(), 0);
		}else{
			smoothScrollTo(0, 0);
		}
	}
	
	public void setHomeName(String name) {
		mBtHome.setText(name);
		mBtHome.setTag(name);
	}
}
