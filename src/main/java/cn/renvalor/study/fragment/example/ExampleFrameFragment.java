/*
 * Runs an example exam on top of the shared exercise pager. It loads an Example using the source
 * type and optional pack, group and resource ids, keeps it in mExample and returns it as the
 * Exercise. Once the exercise is bound, it wires the toolbar's collect, comment and answer-sheet
 * buttons to the question currently shown. After loading it either offers to restart when there
 * are no subjects, or starts a timer that ticks once a second. The loaded Example is saved into
 * the instance state under EXTRA_DATA and restored from there when nothing has been loaded yet.
 */
package cn.renvalor.study.fragment.example;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;

import cn.renvalor.study.$;
import cn.renvalor.study.app.R;
import cn.renvalor.study.fragment.exercise.ExerciseFrameFragment;
import cn.renvalor.study.model.service2.example.Example;
import cn.renvalor.study.model.service2.example.ExampleSubject;
import cn.renvalor.study.model.service3.exercise.Exercise;

import com.andframe.annotation.inject.InjectExtra;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.pager.status.StatusContentViewType;
import com.andframe.exception.AfExceptionHandler;
import com.andframe.feature.AfBundle;
import com.andframe.util.java.AfDateFormat;
import com.valnora.annotation.statusbar.StatusBarPaddingType;

@BindLayout(R.layout.fragment_example_frame)
@StatusContentViewType(ViewPager.class)
@StatusBarPaddingType(Toolbar.class)
public class ExampleFrameFragment extends ExerciseFrameFragment {

    @InjectExtra(value = "EXTRA_PACK", necessary = false) private String mPackId;
    @InjectExtra(value = "EXTRA_GROUP", necessary = false) private String mGroupId;
    @InjectExtra(value = "EXTRA_DATA", necessary = false) protected String mResId;
    /**
     * mFromType is passed straight to getExamSubject to choose the source. Values 3 and 4 also set
     * the toolbar title. The field starts at 1.
     */
    @InjectExtra(value = "EXTRA_MAIN") protected int mFromType = 1;

    protected Example mExample;

    /**
     * A value of 0 means no timer is running. startTimer uses it as a guard, and the timer sets it
     * back to 0 when it stops.
     */
    private long mLastTime = 0;

    /**
     * The listener is kept so that a later bindExercise can remove it before adding a new one.
     * Without this, each rebind would stack another listener.
     */
    private ViewPager.OnPageChangeListener mPageListener;

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        if (mFromType == 4) {
            mToolbar.setTitle("我的错题本");
        } else if (mFromType == 3) {
            mToolbar.setTitle("收藏题目");
        }
    }

    @Override
    protected void bindExercise(Exercise exercise) {
        super.bindExercise(exercise);
        if (mPageListener != null) {
            mViewPager.removeOnPageChangeListener(mPageListener);
        }
        mViewPager.addOnPageChangeListener(mPageListener = new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // On each page change, the collect toggle is synced with the IsCollected flag of
                // the subject now shown.
                ExampleSubject subject = mExample.Subjects.get(mViewPager.getCurrentItem());
                $(R.id.fef_toolbar_collect).checked(subject.IsCollected);
            }
        });
        ExampleSubject subject = mExample.Subjects.get(mViewPager.getCurrentItem());
        $(R.id.fef_toolbar_collect).visible().checked(subject.IsCollected).clicked(v -> {
            ExampleSubject currentSubject = mExample.Subjects.get(mViewPager.getCurrentItem());
            // The toggle is disabled while the request runs. isChecked is the state after the
            // user's tap, so the request sends 1 to collect and 2 to remove.
            final boolean isChecked = $(R.id.fef_toolbar_collect).enabled(false).isChecked();
            $.task().builder(ExampleFrameFragment.this)
                    .working(() -> $.requireBody($.service3.postSubjectCollect(currentSubject.Id,
                            isChecked ? 1 : 2).execute()).parser())
                    .exception(e -> {
                        // On failure the toggle is flipped back. On success the flag is stored on
                        // the subject so later page changes show it, and the toggle is re-enabled
                        // in either case.
                        makeToastShort("收藏操作失败", e);
                        $(R.id.fef_toolbar_collect).checked(!isChecked);})
                    .success(() -> currentSubject.IsCollected = isChecked)
                    .fina11y(() -> $(R.id.fef_toolbar_collect).enabled(true))
                    .post();
        });
        // The comment button is visible only when IsAllowRemark is set. It passes ResId and Title,
        // which ExampleCommentFragment reads as mResId and mResName.
        $(R.id.fef_toolbar_comment)
                .clicked(v -> startFragment(ExampleCommentFragment.class,
                        "EXTRA_DATA", mExample.ResId,"EXTRA_DEPUTY", mExample.Title))
                .visible(mExample.IsAllowRemark);

        $(R.id.fef_toolbar_answer_sheet).visible().clicked(v -> skipToSheet(mExample));

    }

    @Override
    protected void skipToSheet(Exercise exercise) {
        // The exercise argument is ignored. mExample is handed to the sheet, which holds it in a
        // static field.
        ExampleSheetFragment.start(this, mExample);
    }

    /**
     * Offers a restart: "no" closes the page and "yes" reloads the data through onRefresh.
     */
    private void tipEmpty() {
        $.dialog(this).builder().title("提示")
                .message("已练习完所有题目，是否从头开始练习？")
                .button("不了", (d, w) -> finish())
                .button("好的", (d, w) -> onRefresh()).show();
    }

    @Override
    public void onTaskSucceed(Exercise exercise) {
        super.onTaskSucceed(exercise);
        // A null result means there was nothing to practise.
        if (exercise == null) {
            tipEmpty();
        }
    }

    @Override
    public void onTaskLoaded(Exercise exercise) {
        super.onTaskLoaded(exercise);
        // mExample was set in onTaskLoading. A null or empty subject list leads to the restart
        // prompt instead of starting the timer.
        if (mExample.Subjects == null || mExample.Subjects.size() == 0) {
            tipEmpty();
        } else {
            startTimer();
        }
    }

    private void startTimer() {
        // The guard keeps repeated loads from starting a second ticking runnable.
        if (mLastTime == 0) {
            mLastTime = System.currentTimeMillis();
            $.dispatch(new Runnable() {
                long mPlus;
                @Override
                public void run() {
                    // The timer stops once the fragment is recycled or mExample is null, and it
                    // resets mLastTime so a later call can start it again.
                    if (!isRecycled() && mExample != null) {
                        long time = System.currentTimeMillis();
                        // mPlus counts whole seconds since the start. For example, 61,500 ms gives
                        // 61, and the displayed time is UseTime + 61. The runnable schedules
                        // itself again before updating the text.
                        mPlus = (time - mLastTime) / 1000;
                        $.dispatch(this, 1000);
                        $(R.id.fef_toolbar_time).text(AfDateFormat.formatDuration(mExample.UseTime + mPlus, 4));
                    } else {
                        mLastTime = 0;
                    }
                }
            }, 1000);
        }
    }

    @Override
    public Example onTaskLoading() throws Exception {
        // mExample is assigned before returning, so the callbacks that follow read the same
        // object.
        mExample = $.service3.getExamSubject(mFromType, mResId, mPackId, mGroupId);
        return mExample;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mExample != null) {
            new AfBundle(outState).put("EXTRA_DATA", mExample);
        }
    }

    @Override
    public void onViewStateRestored(Bundle saved) {
        super.onViewStateRestored(saved);
        // State is restored only if nothing has been loaded yet. The one restored object is
        // assigned to both mExercise and mExample and then logged through
        // AfExceptionHandler.handle.
        if (saved != null && mExample == null) {
            mExercise = mExample = new AfBundle(saved).get("EXTRA_DATA", Example.class);
            AfExceptionHandler.handle("还原：" + mExample, "ExampleFrameFragment.onViewStateRestored");
        }
    }
}
