/*
 * Shows the worked explanation of each subject in an exam result, one subject per page in a
 * swipeable pager. start() places the Result in a static field and passes only its id and a start
 * index; onViewCreated closes the page unless that static Result exists and has the same id. The
 * toolbar holds a collect toggle, a comment button, an answer-sheet button and a back control, and
 * the collect toggle always acts on the subject at mIndex. Each child page reads the shared Result
 * through getResult().
 */
package cn.renvalor.study.fragment.exercise;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.ViewGroup;

import cn.renvalor.study.$;
import cn.renvalor.study.app.R;
import cn.renvalor.study.event.exercise.ExerciseSheetEvent;
import cn.renvalor.study.fragment.example.ExampleCommentFragment;
import cn.renvalor.study.model.service3.exercise.result.Result;
import cn.renvalor.study.model.service3.exercise.result.Subject;

import com.andframe.adapter.pager.AfPagerFragmentAdapter;
import com.andframe.annotation.inject.InjectExtra;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.pager.status.StatusContentViewType;
import com.andframe.annotation.view.BindView;
import com.andframe.api.pager.Pager;
import com.andframe.exception.AfExceptionHandler;
import com.andframe.feature.AfBundle;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.valnora.fragment.ApFragment;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@BindLayout(R.layout.fragment_exercise_explain)
@StatusContentViewType(ViewPager.class)
@StatusBarPaddingType(Toolbar.class)
public class ExerciseExplainFragment extends ApFragment {

    /**
     * Holds the result between start() and the new page, because only its id travels in the
     * extras. It is cleared in onDestroy, unless the page is being recreated for a configuration change.
     */
    private static Result mExamResult;

    @BindView
    protected ViewPager mViewPager;
    @BindView
    protected Toolbar mToolbar;

    /**
     * Page to open first, and afterwards the page currently shown, since the page listener
     * overwrites it on every swipe. It may be absent from the extras, so it defaults to 0.
     */
    @InjectExtra(value = "EXTRA_INDEX", necessary = false)
    private int mIndex;
    /**
     * Id of the Result that start() stored. onViewCreated compares it with the static Result, so
     * the page closes if a later start() call has replaced that Result.
     */
    @InjectExtra("EXTRA_DATA")
    private String mResultId = "";

    /**
     * The Result stays in the static field and only its id and the index go into the extras, so
     * start() must be called before the page is created.
     */
    public static void start(Pager pager, Result examResult, int index) {
        mExamResult = examResult;
        pager.startFragment(ExerciseExplainFragment.class, "EXTRA_DATA", mExamResult.getId(), "EXTRA_INDEX", index);
    }

    /**
     * Child pages call this to read the shared Result. When it is null the page finishes and the
     * error is reported, but null is still returned, so callers must check it.
     */
    public Result getResult() {
        if (mExamResult == null) {
            finish();
            $.error().handle("mResult=null", "ExerciseExplainFragment.getExamResult");
        }
        return mExamResult;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (getActivity() == null || !getActivity().isChangingConfigurations()) {
            mExamResult = null;
        }
    }

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        // Closes at once when there is no Result or it belongs to a different id, because the
        // adapter and toolbar below read the Result without further checks.
        if (mExamResult == null || !mResultId.equals(mExamResult.getId())) {
            finish();
            return;
        }
        initToolbar();
        mViewPager.setAdapter(new FragmentAdapter());
        // Index 0 is already the pager's default page, so only a positive index needs moving to.
        if (mIndex > 0) {
            mViewPager.setCurrentItem(mIndex);
        }
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Keeps mIndex on the visible subject, so the collect toggle updates and later
                // posts for the page being shown.
                mIndex = position;
                if (mExamResult != null) {
                    Subject subject = mExamResult.getSubjects().get(mIndex);
                    $(R.id.explain_toolbar_collect).checked(subject.IsCollected);
                } else {
                    $.error().handle("mResult=null", "ExerciseExplainFragment.onPageSelected");
                }
            }
        });
    }

    private void initToolbar() {
        Subject subject = mExamResult.getSubjects().get(mIndex);
        // The toggle is first set from the subject at the start index. Its click handler looks the
        // subject up again by mIndex, so it acts on whichever page is current at click time.
        $(R.id.explain_toolbar_collect).visible(true).checked(subject.IsCollected).clicked(view -> {
            Subject subject1 = mExamResult.getSubjects().get(mIndex);
            // The toggle is disabled while the request runs; the finally step re-enables it
            // whether the request succeeded or failed. Its checked state is read at click time and
            // sent as 1 when checked, otherwise 2.
            final boolean checked = $(R.id.explain_toolbar_collect).enabled(false).isChecked();
            $.task().builder(this)
                    .working(() -> $.requireBody($.service3.postSubjectCollect(subject1.Id, checked ? 1 : 2).execute()).parser())
                    .exception(e -> {
                        // On failure the toggle is set back to the opposite of the sent state, so
                        // the UI again matches the subject's unchanged IsCollected.
                        makeToastShort("收藏操作失败", e);
                        $(R.id.explain_toolbar_collect).checked(!checked);
                    }).success(() -> subject1.IsCollected = checked).fina11y(() -> $(R.id.explain_toolbar_collect).enabled(true))
                    .post();
        });
        // Opens the comments for the whole result, keyed by its resource id with the title as
        // subtitle. The button is shown only when the result allows remarks.
        $(R.id.explain_toolbar_comment).clicked(view -> startFragment(ExampleCommentFragment.class,
                "EXTRA_DATA", mExamResult.getResId(), "EXTRA_DEPUTY", mExamResult.getTitle())
        ).visible(mExamResult.isAllowRemark());
        // The answer-sheet button and the toolbar's second child both just close this page.
        $(R.id.explain_toolbar_answer_sheet).visible(true).clicked(view -> finish());
        $(mToolbar).toChild(1).clicked(view -> finish());
        $(mToolbar).paddingRight(0).toChild(0).textSizeId(com.valnora.R.dimen.dimenTextTitleSmall);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void on(ExerciseSheetEvent event) {
        // Only sheet events for this result move the pager, to the subject index carried by the
        // event.
        if (TextUtils.equals(event.exerciseId, mExamResult.getId())) {
            mViewPager.setCurrentItem(event.index);
        }
    }

    protected class FragmentAdapter extends FragmentStatePagerAdapter {

        private final List<? extends Subject> mSubjects;
        /**
         * Page fragments are created lazily and cached per position, one slot per subject. For
         * example, a 20-subject result gets a 20-slot array.
         */
        private final Fragment[] fragments;

        FragmentAdapter() {
            super(getChildFragmentManager());
            mSubjects = mExamResult.getSubjects();
            fragments = new Fragment[mSubjects.size()];
        }

        @Override
        public Fragment getItem(int position) {
            if (fragments[position] == null) {
                fragments[position] = new ExerciseExplainPagerFragment();
                // The position goes in as EXTRA_DEPUTY, and the page fragment reads it as its
                // subject index.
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
                AfExceptionHandler.handle(e, "ExerciseExplainFragment.instantiateItem");
                return new AfPagerFragmentAdapter.EmptyFragment();
            }
        }

        @Override
        public Parcelable saveState() {
            // Returning null means the adapter saves no state of its pages.
            return null;
        }
    }


}
