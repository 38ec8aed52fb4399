/*
 * Runs an in-study exam as a bottom-sheet page and submits the whole exam once every question has
 * an answer. `start` puts the exam in a static field and opens this fragment with the resource id
 * and name as extras. `onViewCreated` then prepares one answer card per subject, and
 * `onTaskLoading` hands the exam to the parent frame. Each answered event for this exercise
 * records the answer and its time, then moves to the next page. On the last page the exam is
 * submitted if all cards are answered; otherwise the pager jumps back to the first unanswered
 * question.
 */
package cn.renvalor.study.fragment.example.study;

import android.support.v4.view.ViewPager;
import android.text.TextUtils;

import cn.renvalor.study.$;
import cn.renvalor.study.activity.BottomSheetDialogActivity;
import cn.renvalor.study.app.R;
import cn.renvalor.study.event.exercise.ExerciseAnsweredEvent;
import cn.renvalor.study.fragment.exercise.ExerciseFrameFragment;
import cn.renvalor.study.model.service2.example.ExampleCard;
import cn.renvalor.study.model.service3.exercise.Exercise;
import cn.renvalor.study.model.service3.resource.ExamInStudy;
import cn.renvalor.study.model.service3.resource.ResourceStudy;

import com.andframe.annotation.inject.InjectExtra;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.pager.status.StatusContentViewType;
import com.andframe.api.pager.Pager;

import java.util.Date;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@BindLayout(R.layout.fragment_example_in_study)
@StatusContentViewType(ViewPager.class)
public class ExampleInStudyFragment extends ExerciseFrameFragment {

    @InjectExtra("EXTRA_DATA")
    protected String mResId = "";
    @InjectExtra("EXTRA_DEPUTY")
    protected String mResName = "";

    /**
     * The exam reaches the new instance through static state rather than extras. `start` must run
     * before the view is created, and `onDestroy` clears the field.
     */
    protected static ExamInStudy mExample = null;

    public static void start(Pager pager, ExamInStudy example, ResourceStudy resource) {
        mExample = example;
        BottomSheetDialogActivity.startFixation(pager, ExampleInStudyFragment.class,
                "EXTRA_DATA", resource.Id, "EXTRA_DEPUTY", resource.Name);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mExample = null;
    }

    @Override
    public void onViewCreated() {
        // When the page is opened without `start`, or after a destroyed instance cleared the
        // field, it closes before the frame loads anything.
        if(mExample == null){
            finish();
            return;
        }
        super.onViewCreated();
        mExample.Title = mResName;
        mExample.Count = mExample.Subjects.size();
        // Builds one card per subject, in subject order and keyed by subject id. This replaces any
        // existing cards.
        mExample.AnswerCards = $.query(mExample.Subjects).map(it -> new ExampleCard(it.Id)).toList();
    }

    @Override@Subscribe(threadMode = ThreadMode.MAIN)
    public void on(ExerciseAnsweredEvent event){
        // Events for other exercises are ignored.
        if(TextUtils.equals(event.exerciseId,mExercise.getId())) {
            event.card.Answer = event.answer;
            event.card.computeUseTime(new Date());
            // With 5 subjects, answering index 3 moves to page 4; answering index 4 reaches the
            // completion check.
            if (event.index + 1 < mExample.Subjects.size()) {
                mViewPager.setCurrentItem(event.index + 1);
            } else {
                if(mExample.checkAllAnswerCards()) {
                    submit();
                }else {
                    makeToastShort("还有未完成的题目");
                    mViewPager.setCurrentItem(mExample.findIndexOfUnAnswer());
                }
            }
        }
    }

    @Override
    public Exercise onTaskLoading() throws Exception {
        return mExample;
    }

    private void submit() {
        // `wait` shows a progress state while `load` posts the JSON answer cards. `loadSuccess`
        // receives the parsed result.
        $.task().builder(this).wait(this, "提交").load(() -> {
            String answer = $.gson.toJson(mExample.AnswerCards);
            return $.requireBody($.service3.postExamInStudy(mResId,mExample.Id,answer).execute()).parser();
        }).loadSuccess(result -> {
            // The result fragment compares `ResId` with its own extra and finishes immediately if
            // they differ, so it is stamped here.
            result.ResId = mResId;
            result.Title = mResName;
            ExampleInStudyResultFragment.start(ExampleInStudyFragment.this, result, mResId);
            finish();
        }).post();
    }

    /**
     * Left empty, so this flow has no jump to an answer sheet.
     */
    @Override
    protected void skipToSheet(Exercise exercise) { }
}
