/*
 * Loads exam instructions for the injected resource id and gates the start control behind two
 * possible countdowns before opening ExamineFrameFragment. onTaskLoading fetches the notes through
 * service3.getTestInfo. onTaskLoaded then picks a state: a non-empty notes Id means an unfinished
 * attempt to resume, while otherwise DelayTime (already started) or SpaceTime (not yet started)
 * sets a target Date that run counts down to. Each tick writes the remaining seconds back into
 * mNotes. Once neither target is in the future, run calls onTaskLoaded with mNotes again and
 * resets the fen_start text, clickability and listener. onClick launches the exam with either the
 * resource id or the notes, then finishes.
 */
package cn.renvalor.study.fragment.examine;

import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import cn.renvalor.study.$;
import cn.renvalor.study.app.R;
import cn.renvalor.study.model.service2.examine.ExaminationNotes;
import cn.renvalor.study.model.service3.exercise.manage.ExamineItem;

import com.andframe.annotation.inject.InjectExtra;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.pager.status.StatusContentViewId;
import com.andframe.annotation.view.BindView;
import com.andframe.api.pager.status.RefreshLayoutManager;
import com.andframe.util.java.AfDateFormat;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.valnora.fragment.ApStatusFragment;

import java.util.Date;

/**
 * 考试说明
 */
@BindLayout(R.layout.fragment_examination_notes)
@StatusContentViewId(R.id.fen_content_lyt)
@StatusBarPaddingType(Toolbar.class)
public class ExaminationNotesFragment extends ApStatusFragment<ExaminationNotes> implements Runnable, View.OnClickListener {
    @InjectExtra("EXTRA_DATA")
    private String mResId;
    @InjectExtra(value = "EXTRA_PACK", necessary = false)
    private String mPackId;
    @InjectExtra(value = "EXTRA_INDEX", necessary = false)
    private ExamineItem mExamineItem;
    @InjectExtra(value = "EXTRA_GROUP", necessary = false)
    private String mGroupId;
    /**
     * Starts at 1 and is passed as the first argument of getTestInfo.
     */
    @InjectExtra(value = "EXTRA_MAIN", necessary = false)
    private int mFromType = 1;

    @BindView
    private Toolbar mToolbar;

    @BindView
    private WebView mWebView;

    private ExaminationNotes mNotes;
    private Date mStartDelayTime;
    private Date mStartTestTime;

    @Override
    public ExaminationNotes onTaskLoading() throws Exception {
        if (mExamineItem == null) {
            // Without an ExamineItem, empty strings stand in for the time and room ids.
            return $.requireBody($.service3.getTestInfo(mFromType, mResId, mPackId, mGroupId, "", "").execute()).parser();
        } else {
            return $.requireBody($.service3.getTestInfo(
                    mFromType, mResId, mPackId, mGroupId,
                    mExamineItem.TestTimeId, mExamineItem.TestRoomId).execute()).parser();
        }
    }

    @Override
    public void onTaskLoaded(ExaminationNotes notes) {
        mNotes = notes;
        mToolbar.setTitle(notes.Title);
        $(R.id.fen_title).text(notes.Title);
        final Integer startId = R.id.fen_start;
        // Enabled state follows IsCanStart in every branch, whether countdown, start or resume.
        $(startId).enabled(notes.IsCanStart);
        // An empty Id marks a fresh attempt; a non-empty Id leads to the resume branch below.
        if (TextUtils.isEmpty(notes.Id)) {
            if (notes.IsStarted) {
                if (notes.DelayTime <= 0) {
                    $(startId).text("开始答题").clickable(true);
                } else {
                    // DelayTime is in seconds; for example 30 gives a target 30000 ms from now.
                    mStartDelayTime = new Date(System.currentTimeMillis() + notes.DelayTime * 1000);
                    // Calling run directly paints the first countdown text at once instead of
                    // waiting for a tick.
                    run();
                }
            } else if (notes.SpaceTime > 0) {
                mStartTestTime = new Date(System.currentTimeMillis() + notes.SpaceTime * 1000L);
                run();
            } else {
                $(startId).text("开始答题").clickable(true);
            }
            mWebView.loadDataWithBaseURL(null, notes.TestNotes, "text/html", "utf-8", null);
        } else {
            $(startId).text("继续答题");
            // A fixed HTML resume message replaces the instructions in this branch.
            mWebView.loadDataWithBaseURL(null, "<h4><font color='red'>你上次考试未正常结束，点击“继续答题”按钮继续考试。</font></h4>", "text/html", "utf-8", null);
        }
        // The click listener is attached in both branches.
        $(startId).clicked(this);
    }

    @Override
    public void run() {
        // Once the fragment is recycled, the countdown stops by not handing itself on again.
        if (!isRecycled()) {
            // The delay countdown takes priority over the time-to-start countdown.
            if (mStartDelayTime != null && mStartDelayTime.after(new Date())) {
                // For example, with 12400 ms left this stores 12 and shows the countdown while
                // clicks are disabled.
                mNotes.DelayTime = (int) (mStartDelayTime.getTime() - System.currentTimeMillis()) / 1000;
                $(R.id.fen_start).text("防拥塞延时：%s", AfDateFormat.formatCountdownToSecond(mStartDelayTime))
                        .clickable(false);
            } else if (mStartTestTime != null && mStartTestTime.after(new Date())) {
                // For example, with 90500 ms left this stores 90.
                mNotes.SpaceTime = (int) ((mStartTestTime.getTime() - System.currentTimeMillis()) / 1000);
                $(R.id.fen_start).text("距离开考：%s", AfDateFormat.formatCountdownToSecond(mStartTestTime))
                        .clickable(false);
            } else {
                onTaskLoaded(mNotes);
                $(R.id.fen_start).text("开始答题").clickable(true).clicked(this);
                return;
            }
            // Reached only while a countdown is still running; run hands itself back with 1000.
            $.dispatch(this, 1000);
        }
    }

    @Override
    public void onClick(View v) {
        // Uses the same Id test as onTaskLoaded: a fresh attempt passes mResId, and a resume
        // passes the notes Id with the notes as EXTRA_MAIN.
        if (TextUtils.isEmpty(mNotes.Id)) {
            startFragment(ExamineFrameFragment.class, "EXTRA_DATA", mResId, "EXTRA_INDEX", mExamineItem);
        } else {
            startFragment(ExamineFrameFragment.class, "EXTRA_DATA", mNotes.Id, "EXTRA_MAIN", mNotes, "EXTRA_INDEX", mExamineItem);
        }
        finish();
    }

    @Override
    public RefreshLayoutManager initRefreshLayoutManager(View refresh) {
        return null;
    }
}
