/* Stand-in for the AndFrame framework DefaultStatusLayoutManager: content, progress, empty and error states built in code. */
package com.andframe.impl.pager.status;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.andframe.api.pager.status.OnRefreshListener;
import com.andframe.api.pager.status.StatusLayoutManager;

public class DefaultStatusLayoutManager implements StatusLayoutManager {

    public static final int STATUS_CONTENT = 0, STATUS_PROGRESS = 1, STATUS_EMPTY = 2, STATUS_ERROR = 3;

    protected final Context mContext;
    protected final FrameLayout mLayout;
    protected View mContentView;
    protected View mEmptyLayout, mErrorLayout, mInvalidNetLayout, mProgressLayout;
    protected TextView mEmptyText, mErrorText, mProgressText;
    protected OnRefreshListener mListener;
    protected int mStatus = STATUS_CONTENT;
    private boolean mCompleted;

    public DefaultStatusLayoutManager(Context context) {
        mContext = context;
        mLayout = new FrameLayout(context);
        mProgressLayout = state(new ProgressBar(context), "status_progress_logo", "正在加载...");
        mProgressText = (TextView) ((ViewGroup) mProgressLayout).getChildAt(2);
        mEmptyLayout = state(null, "module_empty_text", "暂无数据");
        mEmptyText = (TextView) ((ViewGroup) mEmptyLayout).getChildAt(1);
        mErrorLayout = state(null, "module_empty_text", "加载失败");
        mErrorText = (TextView) ((ViewGroup) mErrorLayout).getChildAt(1);
        mEmptyLayout.setOnClickListener(v -> refresh());
        mErrorLayout.setOnClickListener(v -> refresh());
    }

    /** A centred column: optional top view, a label with the given id name, and the message. */
    private View state(View top, String labelId, String message) {
        LinearLayout layout = new LinearLayout(mContext);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setClickable(true);
        if (top != null) {
            layout.addView(top, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        TextView label = new TextView(mContext);
        int id = mContext.getResources().getIdentifier(labelId, "id", mContext.getPackageName());
        if (id != 0) {
            label.setId(id);
        }
        label.setTextColor(Color.GRAY);
        layout.addView(label);
        TextView text = new TextView(mContext);
        text.setText(message);
        text.setGravity(Gravity.CENTER);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        text.setTextColor(Color.GRAY);
        layout.addView(text);
        layout.setVisibility(View.GONE);
        return layout;
    }

    private void refresh() {
        if (mListener != null && (mStatus == STATUS_EMPTY || mStatus == STATUS_ERROR)) {
            mListener.onRefresh();
        }
    }

    /** Called once the state layouts exist; the app decorates them here. */
    public void autoCompletedLayout() {
    }

    @Override
    public ViewGroup getLayout() {
        return mLayout;
    }

    @Override
    public void wrap(View content) {
        mContentView = content;
        ViewGroup parent = content.getParent() instanceof ViewGroup ? (ViewGroup) content.getParent() : null;
        if (parent != null) {
            int index = parent.indexOfChild(content);
            ViewGroup.LayoutParams params = content.getLayoutParams();
            parent.removeViewAt(index);
            parent.addView(mLayout, index, params);
        }
        FrameLayout.LayoutParams match = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mLayout.addView(content, match);
        mLayout.addView(mProgressLayout, new FrameLayout.LayoutParams(match));
        mLayout.addView(mEmptyLayout, new FrameLayout.LayoutParams(match));
        mLayout.addView(mErrorLayout, new FrameLayout.LayoutParams(match));
        if (!mCompleted) {
            mCompleted = true;
            autoCompletedLayout();
        }
    }

    @Override
    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    protected void show(int status) {
        mStatus = status;
        if (mContentView != null) {
            mContentView.setVisibility(status == STATUS_CONTENT ? View.VISIBLE : View.GONE);
        }
        mProgressLayout.setVisibility(status == STATUS_PROGRESS ? View.VISIBLE : View.GONE);
        mEmptyLayout.setVisibility(status == STATUS_EMPTY ? View.VISIBLE : View.GONE);
        mErrorLayout.setVisibility(status == STATUS_ERROR ? View.VISIBLE : View.GONE);
    }

    public int getStatus() {
        return mStatus;
    }

    /** The text of the state on show (empty, error or progress message), or null for content. */
    public CharSequence getMessage() {
        TextView text = mStatus == STATUS_EMPTY ? mEmptyText : mStatus == STATUS_ERROR ? mErrorText : mStatus == STATUS_PROGRESS ? mProgressText : null;
        return text == null ? null : text.getText();
    }

    @Override
    public boolean isContent() {
        return mStatus == STATUS_CONTENT;
    }

    @Override
    public boolean isProgress() {
        return mStatus == STATUS_PROGRESS;
    }

    @Override
    public boolean isEmpty() {
        return mStatus == STATUS_EMPTY;
    }

    @Override
    public boolean isError() {
        return mStatus == STATUS_ERROR;
    }

    @Override
    public void showContent() {
        show(STATUS_CONTENT);
    }

    @Override
    public void showProgress(String message) {
        if (message != null) {
            mProgressText.setText(message);
        }
        show(STATUS_PROGRESS);
    }

    @Override
    public void showEmpty(String message) {
        if (message != null) {
            mEmptyText.setText(message);
        }
        show(STATUS_EMPTY);
    }

    @Override
    public void showError(String message) {
        if (message != null) {
            mErrorText.setText(message);
        }
        show(STATUS_ERROR);
    }
}
