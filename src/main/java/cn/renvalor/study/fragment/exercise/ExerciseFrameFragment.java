/*
 * Base answering screen for an exercise, where each subject is one ExerciseChoiceFragment page in
 * a pager. Subclasses load the Exercise in onTaskLoading and open the answer sheet in skipToSheet.
 * onTaskLoaded stores the Exercise, then either shows the empty state or binds the pager.
 * Event-bus events carrying this exercise's id drive the screen: answering submits and advances,
 * sheet selection jumps to a page, a retry reloads, and closing the result sheet finishes the
 * screen. An in-exercise service is told when answering starts and when the screen is destroyed,
 * and onDestroy posts one progress submission unless the exercise was answered or submitted.
 */
package cn.renvalor.study.fragment.exercise;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import cn.renvalor.study.$;
import cn.renvalor.study.app.InTheExerciseService;
import cn.renvalor.study.event.exercise.ExerciseAgainEvent;
import cn.renvalor.study.event.exercise.ExerciseAnsweredEvent;
import cn.renvalor.study.event.exercise.ExerciseSheetEvent;
import cn.renvalor.study.event.exercise.ExerciseSheetResultClosedEvent;
import cn.renvalor.study.model.service3.exercise.Card;
import cn.renvalor.study.model.service3.exercise.Exercise;
import cn.renvalor.study.model.service3.exercise.Subject;

import com.andframe.adapter.pager.AfPagerFragmentAdapter;
import com.andframe.annotation.pager.status.StatusContentViewType;
import com.andframe.annotation.view.BindView;
import com.andframe.api.pager.status.RefreshLayoutManager;
import com.andframe.api.task.builder.Builder;
import com.andframe.exception.AfExceptionHandler;
import com.andframe.feature.AfBundle;
import com.valnora.R;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.valnora.fragment.ApStatusFragment;

import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 习题答题页面
 */
@StatusContentViewType(ViewPager.class)
@StatusBarPaddingType(Toolbar.class)
public abstract class ExerciseFrameFragment extends ApStatusFragment<Exercise> {

    @BindView
    protected ViewPager mViewPager;
    @BindView
    protected Toolbar mToolbar;

    /**
     * Set by onTaskLoaded. It is null until loading finishes, which is why most event handlers
     * check it.
     */
    protected Exercise mExercise;

    /**
     * Set when the result sheet for this exercise closes. While it is set, onDestroy posts no
     * final progress submission.
     */
    private boolean mAnsweredOrSubmitted = false;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void on(ExerciseSheetResultClosedEvent event) {
        if (mExercise != null && TextUtils.equals(event.exerciseId, mExercise.getId())) {
            finish();
            mAnsweredOrSubmitted = true;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void on(ExerciseSheetEvent event) {
        if (mExercise != null && TextUtils.equals(event.exerciseId, mExercise.getId())) {
            mViewPager.setCurrentItem(event.index);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void on(ExerciseAnsweredEvent event) {
        if (TextUtils.equals(event.exerciseId, mExercise.getId())) {
            // The answer is submitted first. Only on success is it written into the card, and the
            // screen then moves to the next subject, or to the sheet after the last one. For
            // example, with 10 subjects, answering index 9 opens the sheet. On failure the event's
            // error callback runs, and the card keeps its previous answer.
            buildTaskForSubmit(event.subject, event.card, event.answer).wait(this, "提交")
                    .success(false, () -> {
                        // The submission may finish after the screen is gone; then nothing is
                        // touched.
                        if (isRecycled()) {
                            return;
                        }
                        event.card.Answer = event.answer;
                        if (event.index + 1 < mExercise.getSubjects().size()) {
                            mViewPager.setCurrentItem(event.index + 1);
                        } else {
                            skipToSheet(mExercise);
                        }
                    }).exception(e -> event.error.run()).post();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void on(ExerciseAgainEvent event) {
        if (mExercise != null && TextUtils.equals(event.exerciseId, mExercise.getId())) {
            // A retry event runs a fresh load through onRefresh, which again ends in onTaskLoaded.
            onRefresh();
        }
    }

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        $(mToolbar).paddingRight(0).toChild(0).textSizeId(R.dimen.dimenTextTitleSmall);
        // Tells the in-exercise service that answering is in progress, with the text it should
        // show; onDestroy sends the matching result flag.
        startService(InTheExerciseService.class, "EXTRA_MAIN", "练习正在进行中...");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        startService(InTheExerciseService.class, "EXTRA_RESULT", true);
        List<? extends Subject> subjects = mExercise == null ? null : mExercise.getSubjects();
        if (subjects == null || mAnsweredOrSubmitted) {
            return;
        }
        // Posts a submission for the first subject that has a card, using that card's current
        // answer and timing, then stops.
        for (int i = 0, size = subjects.size(); i < size; i++) {
            Subject subject = subjects.get(i);
            Card card = mExercise.getCardFromSubject(subject);
            if (card != null) {
                buildTaskForSubmit(subject, card, card.Answer).post();
                break;
            }
        }
    }

    @Override
    public abstract Exercise onTaskLoading() throws Exception;

    /**
     * Copies each subject's UseTime and StartTime onto its card in the given exercise before the
     * pager is built, so the pages start from the stored timing.
     */
    protected void bindExercise(Exercise exercise) {
        List<? extends Subject> subjects = mExercise.getSubjects();
        for (int i = 0; i < subjects.size(); i++) {
            Subject subject = subjects.get(i);
            Card card = exercise.getCardFromSubject(subject);
            if (card != null) {
                card.UseTime = subject.UseTime;
                card.StartTime = subject.StartTime;
            }
        }
        mViewPager.setAdapter(new FragmentAdapter());
    }

    public Exercise getExercise() {
        return mExercise;
    }

    protected abstract void skipToSheet(Exercise mExercise);

    private Builder buildTaskForSubmit(final Subject subject, final Card card, final String answer) {
        return $.task().builder(this).working(() -> {
            // Elapsed time is whole seconds since the card's start time, with a minimum of 1. For
            // example, 90.6 s gives 90, and 0.4 s gives 1. It is computed inside the background
            // task, so it measures up to the moment of sending.
            card.UseTime = Math.max((int) ((new Date().getTime() - card.getStartTime().getTime()) / 1000), 1);
            $.requireBody($.service3.postExamDataCache(mExercise.getId(), subject.Id, answer,
                    card.StartTime, card.UseTime).execute()).parser();
        });
    }

    @Override
    public void onTaskLoaded(Exercise exercise) {
        mExercise = exercise;
        List<? extends Subject> subjects = mExercise.getSubjects();
        // A null or empty subject list shows the empty state, and no adapter is set.
        if (subjects == null || subjects.size() == 0) {
            showEmpty();
        } else {
            bindExercise(mExercise);
        }
    }

    protected class FragmentAdapter extends FragmentStatePagerAdapter {

        private final List<? extends Subject> mSubjects;
        private final ExerciseChoiceFragment[] fragments;

        FragmentAdapter() {
            super(getChildFragmentManager());
            mSubjects = mExercise.getSubjects();
            fragments = new ExerciseChoiceFragment[mSubjects.size()];
        }

        @Override
        public Fragment getItem(int position) {
            // Pages are created lazily, one per subject. Each gets its position as EXTRA_DEPUTY
            // and keeps it in the array for reuse.
            if (fragments[position] == null) {
                fragments[position] = new ExerciseChoiceFragment();
                fragments[position].setArguments(new AfBundle().put("EXTRA_DEPUTY", position).getBundle());
            }
            return fragments[position];
        }

        @Override
        public int getCount() {
            return mSubjects.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            try {
                return super.instantiateItem(container, position);
            } catch (Exception e) {
                AfExceptionHandler.handle(e, "ExerciseFrameFragment.instantiateItem");
                return new AfPagerFragmentAdapter.EmptyFragment();
            }
        }

        @Override
        public Parcelable saveState() {
            // No pager state is saved, so the pages are rebuilt from the loaded exercise.
            return null;
        }
    }

    @Override
    public RefreshLayoutManager initRefreshLayoutManager(View view) {
        return null;
    }

}
