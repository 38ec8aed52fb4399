/*
 * Runs a timed exam on top of ExerciseFrameFragment, reusing its exercise binding and sending the
 * answer sheet to ExamineSheetFragment. onTaskLoading returns the injected Examine or fetches one
 * by resource id and optional time and room ids. It stores the result in mExamine, which the
 * timer, the auto-submit and the sheet all read. Binding an exercise starts a countdown of
 * UsableTime seconds from mLastTime. When the countdown drops below zero, onTimeOver submits the
 * available answer-card items and then shows a dialog leading to ExamineResultFragment. A failed
 * submit offers a retry that calls onTimeOver again.
 */
package cn.renvalor.study.fragment.examine;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;

import cn.renvalor.study.$;
import cn.renvalor.study.app.R;
import cn.renvalor.study.fragment.exercise.ExerciseFrameFragment;
import cn.renvalor.study.model.service2.examine.Examine;
import cn.renvalor.study.model.service2.examine.ExamineCardItem;
import cn.renvalor.study.model.service3.exercise.Exercise;
import cn.renvalor.study.model.service3.exercise.manage.ExamineItem;

import com.andframe.annotation.inject.InjectExtra;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.pager.status.StatusContentViewType;
import com.andframe.exception.AfExceptionHandler;
import com.andframe.util.java.AfDateFormat;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;

@BindLayout(R.layout.fragment_examine_frame)
@StatusContentViewType(ViewPager.class)
@StatusBarPaddingType(Toolbar.class)
public class ExamineFrameFragment extends ExerciseFrameFragment {
    @InjectExtra(value = "EXTRA_DATA", necessary = false)
    protected String mResId;

    @InjectExtra(value = "EXTRA_MAIN", necessary = false)
    protected Examine mExamine;

    @InjectExtra(value = "EXTRA_INDEX", necessary = false)
    protected ExamineItem mExamineItem;

    /**
     * Zero means no timer is running. It is set when the timer starts and cleared when a tick
     * finds the fragment recycled.
     */
    private long mLastTime = 0;

    @Override
    protected void bindExercise(Exercise exercise) {
        super.bindExercise(exercise);
        $(R.id.fef_toolbar_answer_sheet).clicked(v -> skipToSheet(exercise));
        // startTimer ignores calls while mLastTime is non-zero, so repeated binds keep a single
        // timer.
        startTimer();
    }

    @Override
    protected void skipToSheet(Exercise exercise) {
        // The exercise argument is ignored; the sheet always receives mExamine.
        startFragment(ExamineSheetFragment.class, "EXTRA_DATA", mExamine);
    }

    private void startTimer() {
        if (mLastTime == 0) {
            mLastTime = System.currentTimeMillis();
            $.dispatch(new Runnable() {
                @Override
                public void run() {
                    if (!isRecycled()) {
                        // Elapsed whole seconds since the timer started.
                        long l = (System.currentTimeMillis() - mLastTime) / 1000;
                        // The remaining time is UsableTime minus elapsed; for example 3600 with
                        // 125 s elapsed displays 3475.
                        $(R.id.fef_toolbar_time).text(AfDateFormat.formatDuration(mExamine.UsableTime - l, 4));
                        // The test is strictly below zero, so with UsableTime 60 the tick at 60 s
                        // still continues and the tick at 61 s ends the exam.
                        if ((mExamine.UsableTime - l) < 0) {
                            onTimeOver();
                        } else {
                            $.dispatch(this, 1000);
                        }
                    } else {
                        // Clearing the start time lets a later bindExercise start a fresh timer,
                        // counting from that moment.
                        mLastTime = 0;
                    }
                }
            }, 1000);
        }
    }

    private void onTimeOver() {
        $.task().builder(this)
                .wait(this, "自动交卷，考试时间结束")
                .working(() -> {
                    List<ExamineCardItem> items = new ArrayList<>();
                    //做下容错处理
                    for (int i = 0; i < mExamine.Subjects.size(); i++) {
                        ExamineCardItem cardItem = mExamine.getCardItem(mExamine.Subjects.get(i));
                        if (cardItem != null) {
                            items.add(cardItem);
                        }
                    }
                    // Dates inside the items are serialised as yyyy-MM-dd HH:mm:ss.
                    final Gson GSON = new GsonBuilder()
                            .setDateFormat("yyyy-MM-dd HH:mm:ss")
                            .create();
                    // The returned value is discarded; the success or exception handlers decide
                    // what follows.
                    $.requireBody($.service3.postTestData(mExamine.Id, GSON.toJson(items)).execute()).parser();
                })
                .success(() -> {
                    $.dialog(getContext()).showDialog("考试时间结束!", "考试是时间已经结束，已经自动交卷", "我知道了", (di, i) -> {
                        // The result page gets the exam Id, and this page then finishes.
                        startFragment(ExamineResultFragment.class, "EXTRA_DATA", mExamine.Id);
                        finish();
                    });
                })
                .exception(e -> autoSubmitError(e))
                .post();
    }

    private void autoSubmitError(Throwable e) {
        $.dialog(getContext()).showDialog("提交失败",
                AfExceptionHandler.tip(e, "提交考试答案失败"), "重试",
                (di, i) -> onTimeOver());
    }

    @Override
    public Examine onTaskLoading() throws Exception {
        // An injected Examine is used as is, with no request.
        if (mExamine != null) {
            return mExamine;
        }
        if (mExamineItem != null) {
            // Assigning here keeps mExamine set for the timer, the submit and the sheet.
            return mExamine = $.service3.getTestData(mResId, mExamineItem.TestTimeId, mExamineItem.TestRoomId);
        }
        // Without an ExamineItem, empty strings stand in for the time and room ids.
        return mExamine = $.service3.getTestData(mResId, "", "");
    }
}
