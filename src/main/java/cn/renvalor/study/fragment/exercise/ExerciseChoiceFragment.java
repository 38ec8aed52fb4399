/*
 * Renders one choice question of an exercise hosted by a parent `ExerciseFrameFragment`.
 * `onViewCreated` takes the exercise from the parent, picks the subject at the injected index,
 * stamps its answer card's start time and binds the page. `bindExercise` fills the title and the
 * "n/total" indicator, shows any group passage in a drawer, and appends one option view per item
 * under the question body. It preselects options whose letters appear in the card's answer.
 * Questions whose type code is not 2 are single-select and submit as soon as an option is tapped.
 * Type code 2 allows several selections and uses a next/submit button instead. `submit` posts an
 * `ExerciseAnsweredEvent` that carries a callback able to resync the selection with the card.
 */
package cn.renvalor.study.fragment.exercise;

import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import cn.renvalor.study.$;
import cn.renvalor.study.app.R;
import cn.renvalor.study.event.exercise.ExerciseAnsweredEvent;
import cn.renvalor.study.model.service3.exercise.Card;
import cn.renvalor.study.model.service3.exercise.Exercise;
import cn.renvalor.study.model.service3.exercise.Item;
import cn.renvalor.study.model.service3.exercise.Subject;
import cn.renvalor.study.widget.smartdrawerlayout.DrawerPanelStyle;
import cn.renvalor.study.widget.smartdrawerlayout.SmartDrawerLayout;

import com.andframe.annotation.inject.InjectExtra;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.pager.status.StatusContentViewType;
import com.andframe.annotation.view.BindView;
import com.andframe.exception.AfExceptionHandler;
import com.andframe.util.java.AfDateFormat;
import com.andframe.widget.multichoice.AfMultiChoiceAdapter;
import com.andframe.widget.multichoice.AfMultiChoiceItemViewer;
import com.andframe.widget.multichoice.AfMultiChoiceNormalityAdapter;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.valnora.fragment.ApFragment;
import com.flyco.roundview.RoundTextView;

import java.util.Date;
import java.util.List;

@BindLayout(R.layout.fragment_exercise_choice)
@StatusContentViewType(RecyclerView.class)
@StatusBarPaddingType(Toolbar.class)
public class ExerciseChoiceFragment extends ApFragment {

    /**
     * Position of this question in the exercise's subject list. The last index also switches the
     * button text to submit.
     */
    @InjectExtra("EXTRA_DEPUTY")
    protected int mExamIndex;
    @BindView
    private SmartDrawerLayout mDrawerLayout;

    @BindView(R.id.exercise_content)
    private LinearLayout mContent;

    @BindView(R.id.exercise_subject)
    private WebView mWebView;

    @BindView(R.id.exercise_abstract)
    private WebView mWebViewAbstract;

    protected Exercise mExercise;
    protected Card mAnswerCard;

    private AfMultiChoiceAdapter<Item> mAdapter;
    protected Subject mSubject;
    /**
     * Option views are cached so `updateItem` can rebind them in place as convert views instead of
     * inflating new ones.
     */
    private View[] mViews;

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        // The question web view is detached and re-added first to `mContent`, so it sits above the
        // option views appended later.
        $(mWebView).breakView();
        $(mContent).addView(mWebView);

        try {
            Fragment parent = getParentFragment();
            // Throwing here goes to the catch below, which logs and reports the error and leaves
            // the page unbound.
            if (!(parent instanceof ExerciseFrameFragment)) {
                throw new RuntimeException("答题框架页面必须实现 ExerciseFrameFragment 接口");
            }
            mExercise = ((ExerciseFrameFragment) parent).getExercise();
            if(mExercise != null) {
                // An out-of-range index throws and is handled by the same catch.
                mSubject = mExercise.getSubjects().get(mExamIndex);
                mAnswerCard = mExercise.getCardFromSubject(mSubject);
                mAnswerCard.StartTime = AfDateFormat.STANDARD.format(new Date());
                bindExercise(mExercise);
            }
        } catch (Exception e) {
            e.printStackTrace();
            AfExceptionHandler.handle(e, "ExerciseChoiceFragment.onViewCreated: " +
                    " mExercise=" + mExercise);
        }
    }

    protected void bindExercise(Exercise exercise) {
        $(R.id.exercise_title).text(exercise.getTitle());
        // A subject with `SortNo` 3 in a 10-question exercise shows a large "3" followed by "/10".
        $(R.id.exercise_indicator).html("<big>%d</big><font color='#%s'>/%d</font>",
                mSubject.SortNo, com.valnora.R.color.colorTextAssistant, exercise.getCount());
        // With a group passage, the drawer scales its panel to show the passage. The passage's
        // bottom margin is set to the measured title height so the title does not cover its end.
        // Without a passage, the drawer is disabled and the title is moved into the float
        // container at position 0.
        if (!TextUtils.isEmpty(mSubject.GroupContent)) {
            mDrawerLayout.setPanelStyle(DrawerPanelStyle.Scale);
            mWebViewAbstract.setBackgroundColor(Color.TRANSPARENT);
            mWebViewAbstract.loadDataWithBaseURL(null, mSubject.GroupContent, "text/html", "utf-8",
                    null);
            int height = $(R.id.exercise_title_lyt).measure().y;
            $(mWebViewAbstract).marginBottom(height);
        } else {
            mDrawerLayout.disableDrawerWithShowPanel();
            View titleView = $(R.id.exercise_title_lyt).breakView();
            $(R.id.exercise_float).addView(titleView, 0);
        }
        mAdapter = new ItemAdapter(mSubject.getItems());
        mAdapter.setSingle(mSubject.TypeCode != 2);
        mViews = new View[mAdapter.size()];
        // Letters come from `i + 65`: index 0 is 'A' and index 2 is 'C'. An answer of "A,C"
        // preselects indexes 0 and 2. The test is a substring match.
        for (int i = 0; i < mAdapter.size(); i++) {
            // 选项以字母 A、B、C… 表示，已作答的选项预先选中
            if (mAnswerCard.Answer != null && mAnswerCard.Answer.contains("" + ((char) (i + 65)))) {
                mAdapter.onItemClick(i);
            }
            // Passing a null convert view creates a fresh view, which is cached for later
            // rebinding.
            mViews[i] = mAdapter.getView(i, null, mContent);
            $(mContent).addView(mViews[i]);
        }

        mWebView.loadDataWithBaseURL(null, mSubject.Content, "text/html", "utf-8", null);
        // Rebinds without clearing the selection, so preselected options render as selected.
        updateItem(false);

        mAnswerCard.StartTime = AfDateFormat.STANDARD.format(new Date());
        // The button is visible only for type code 2. Its text reads submit on the last question
        // and next question otherwise.
        View btn = $(R.id.exercise_next).visible(mSubject.TypeCode == 2).text(mExamIndex == (exercise.getCount() - 1) ? "提交" : "下一题").clicked(v -> {
            // Joins the letters of the selected items' `SortNo` with commas: `SortNo` 0 and 2 give
            // "A,C". With nothing selected, the answer is null.
            String answer = mAdapter.selectCount() == 0 ? null :
                    $.query(mAdapter.peekSelectedItems()).map(it -> "" + ((char) (it.SortNo + 65))).join(",");
            submit(answer);
        }).view();
        // Raised in its parent's z-order so it draws over sibling views.
        if (btn != null) {
            btn.bringToFront();
        }
    }

    /**
     * With `update` true, the selection is cleared and rebuilt from the card's answer letters by
     * item index. With `update` false, the views are only redrawn with the current selection.
     */
    protected void updateItem(boolean update) {
        if (mAdapter == null) {
            return;
        }
        if (update) {
            mAdapter.selectNone();
            Card card = mExercise.getCardFromSubject(mSubject);
            // A missing card or answer leaves the selection empty.
            if (card != null && card.Answer != null) {
                List<Item> items = $.query(mSubject.getItems()).whereIndexed((index, item) -> card.Answer.contains("" + ((char) (index + 65)))).map(it -> (Item) it).toList();
                mAdapter.setSelectedItems(items);
            }
        }
        for (int i = 0; i < mAdapter.size(); i++) {
            mAdapter.getView(i, mViews[i], mContent);
        }
    }

    protected void submit(String answer) {
        // The callback lets whoever handles the event resync this page's selection with the card.
        postEvent(new ExerciseAnsweredEvent(mExercise.getId(),mSubject,mAnswerCard,answer,mExamIndex,() -> {
            updateItem(true);
        }));
    }

    private class ItemAdapter extends AfMultiChoiceNormalityAdapter<Item> {

        ItemAdapter(List<? extends Item> datas) {
            // Copies the wildcard-typed list into a `List<Item>` for the superclass.
            super($.query(datas).map(it -> (Item) it).toList());
        }

        @Override
        protected AfMultiChoiceItemViewer<Item> newMultiChoiceItem(int type) {
            return new AfMultiChoiceItemViewer<Item>(R.layout.fragment_example_choice_item) {
                @BindView
                private WebView mWebView;

                @BindView
                private RoundTextView mTextView;

                private GestureDetectorCompat mDetector;
                // Shared by the row click and the web-view tap. It toggles the row at `mIndex` and
                // redraws all rows. For single-select types it then submits the row's letter
                // immediately.
                private View.OnClickListener listener = view -> {
                    mAdapter.onItemClick(mIndex);
                    updateItem(false);
                    if(mSubject.TypeCode != 2) {
                        // The letter is the label written in `onBinding`, such as "B".
                        submit($(R.id.feci_index).text());
                    }
                };

                @Override
                public void onViewCreated() {
                    super.onViewCreated();
                    $().height(ViewGroup.LayoutParams.WRAP_CONTENT).clicked(listener);
                    mDetector = new GestureDetectorCompat(getContext(), new GestureDetector.SimpleOnGestureListener() {
                        @Override
                        public boolean onSingleTapUp(MotionEvent e) {
                            listener.onClick(null);
                            return true;
                        }
                    });
                    // Returning true consumes every touch, so the option web view itself never
                    // handles it. Taps reach the listener only through the gesture detector.
                    mWebView.setOnTouchListener((v, event) -> {
                        mDetector.onTouchEvent(event);
                        return true;
                    });
                }

                @Override
                protected boolean onBinding(Item model, int index, SelectStatus status) {
                    // When no parent view is found, binding is skipped and reported as handled.
                    View container = $().toParent().views()[0];
                    if (container == null) {
                        return true;
                    }
                    // An empty label means this view has not been filled yet. Content and initial
                    // colours are therefore set once, and reused views keep them.
                    if ($(R.id.feci_index).text().isEmpty()) {
                        $(R.id.feci_index).text("" + ((char) (index + 65)));
                        String content = model.Content;
                        mWebView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
                        if (mAnswerCard.Answer != null && mAnswerCard.Answer.contains("" + ((char) (index + 65)))) {
                            $(mTextView).textColorId(com.andframe.R.color.white);
                            mTextView.getDelegate().setBackgroundColor(ContextCompat.getColor(getContext(), com.andframe.R.color.colorPrimary));
                        } else {
                            $(mTextView).textColorId(com.valnora.R.color.gray_light);
                            mTextView.getDelegate().setBackgroundColor(ContextCompat.getColor(getContext(), com.valnora.R.color.transparent));
                        }
                    }
                    // Selection status then decides the final colours: white on primary when
                    // selected, light grey on transparent otherwise.
                    if (status == SelectStatus.SELECTED) {
                        $(mTextView).textColorId(com.andframe.R.color.white);
                        mTextView.getDelegate().setBackgroundColor(ContextCompat.getColor(getContext(), com.andframe.R.color.colorPrimary));
                    } else {
                        $(mTextView).textColorId(com.valnora.R.color.gray_light);
                        mTextView.getDelegate().setBackgroundColor(ContextCompat.getColor(getContext(), com.valnora.R.color.transparent));
                    }
                    return true;
                }
            };
        }

    }
}
