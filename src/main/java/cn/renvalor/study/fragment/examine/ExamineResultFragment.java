/*
 * Shows the graded result of one exam: the list load fetches an ExamineResult from service3, and
 * its AnswerCards become the list items. After a successful refresh the header shows the title,
 * the score with a pass or fail label, time used, the average and the top score. Each card is
 * drawn as a grid of numbered items coloured by unanswered, correct or wrong. The fetched result
 * is kept in mExamineResult, which the header, the item viewers and the explain navigation all
 * read, and it is saved to and restored from instance state under "EXTRA_DATA".
 */
package cn.renvalor.study.fragment.examine;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;

import cn.renvalor.study.$;
import cn.renvalor.study.app.R;
import cn.renvalor.study.fragment.exercise.ExerciseExplainFragment;
import cn.renvalor.study.model.service2.examine.ExamineResult;
import cn.renvalor.study.model.service2.examine.ExamineResultCard;
import cn.renvalor.study.model.service2.examine.ExamineResultCardItem;
import cn.renvalor.study.model.service3.exercise.manage.ExamineItem;

import com.andframe.adapter.AfListAdapter;
import com.andframe.adapter.itemviewer.AfItemViewer;
import com.andframe.annotation.inject.InjectExtra;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.pager.items.ItemsSinglePage;
import com.andframe.annotation.pager.status.StatusContentViewId;
import com.andframe.annotation.view.BindView;
import com.andframe.annotation.view.BindViewModule;
import com.andframe.api.Paging;
import com.andframe.api.adapter.ItemViewer;
import com.andframe.api.pager.status.RefreshLayoutManager;
import com.andframe.api.task.TaskWithPaging;
import com.andframe.api.viewer.ItemsViewer;
import com.andframe.feature.AfBundle;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.valnora.fragment.ApItemsFragment;
import com.flyco.roundview.RoundTextView;
import com.flyco.roundview.RoundViewDelegate;

import java.util.Date;
import java.util.List;

@BindLayout(R.layout.fragment_examine_result)
@ItemsSinglePage
@StatusContentViewId(R.id.fer_content_lyt)
@StatusBarPaddingType(Toolbar.class)
public class ExamineResultFragment extends ApItemsFragment<ExamineResultCard> {

    /**
     * Exam id from the required extra, sent as the first argument of every result request.
     */
    @InjectExtra("EXTRA_DATA")
    private String mExamId;

    /**
     * Optional extra: when present, its TestTimeId and TestRoomId narrow the result request; when
     * absent, empty strings are sent in their place.
     */
    @InjectExtra(necessary = false, value = "EXTRA_INDEX")
    protected ExamineItem mExamineItem;

    /**
     * Result of the last load, null until a load or a restore fills it; the header and item
     * viewers read it only after loading, so they expect it to be set.
     */
    protected ExamineResult mExamineResult;

    @Override
    public void onViewCreated() {
        super.onViewCreated();
    }

    /**
     * Paging is ignored because the page is a single page; any failure in the request or parsing
     * leaves this method as an exception, so the task reports failure and the header is not bound.
     */
    @Override
    public List<ExamineResultCard> onTaskLoadList(Paging paging) throws Exception {
        if (mExamineItem != null) {
            mExamineResult = $.requireBody($.service3.getTestResult(mExamId, mExamineItem.TestTimeId
                    , mExamineItem.TestRoomId).execute()).parser();
        } else {
            mExamineResult = $.requireBody($.service3.getTestResult(mExamId, "", "").execute()).parser();
        }
        return mExamineResult.AnswerCards;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is saved before the first load has produced a result.
        if (mExamineResult != null) {
            new AfBundle(outState).put("EXTRA_DATA", mExamineResult);
        }
    }

    @Override
    public void onViewStateRestored(Bundle bundle) {
        super.onViewStateRestored(bundle);
        // Saved state is used only when no result is held yet, so a result already loaded in this
        // instance is not replaced by an older saved copy.
        if (bundle != null && mExamineResult == null) {
            mExamineResult = new AfBundle(bundle).get("EXTRA_DATA", ExamineResult.class);
        }
    }

    @Override
    public void onTaskLoadedRefresh(TaskWithPaging task, List<ExamineResultCard> data) {
        super.onTaskLoadedRefresh(task, data);
        // The header is bound only on success, because on failure mExamineResult may still be
        // null.
        if (task.success()) {
            $(R.id.fer_title).text(mExamineResult.Title);
            // The explain view shows only when answers may be viewed, and opens the explanation at
            // the first subject, index 0.
            $(R.id.fer_explain).visible(mExamineResult.IsAllowViewAnswer).clicked(v -> {
                ExerciseExplainFragment.start(this, mExamineResult, 0);
            });
            // Score in red, then the label 通过 in green when passed or 不通过 in red otherwise, with
            // the caption in the assistant text colour on a second line.
            $(R.id.fer_score).html("<font color='#%s'><big>%s</big></font>分(<font color='#%s'>%s</font>）<br/>" +
                            "<font color='#%s'>考试成绩</font>", com.valnora.R.color.colorRed, mExamineResult.Score,
                    mExamineResult.IsPass ? com.valnora.R.color.colorGreen : com.valnora.R.color.colorRed,
                    mExamineResult.IsPass ? "通过" : "不通过", com.valnora.R.color.colorTextAssistant);
            $(R.id.fer_time_span).html("%s<br/><font color='#%s'>考试用时</font>",
                    mExamineResult.UseTime, com.valnora.R.color.colorTextAssistant);
            $(R.id.fer_score_average).html("%s分<br/><font color='#%s'>平均分</font>",
                    mExamineResult.AverageScore, com.valnora.R.color.colorTextAssistant);
            $(R.id.fer_score_top).html("%s分<br/><font color='#%s'>最高分</font>",
                    mExamineResult.MaxScore, com.valnora.R.color.colorTextAssistant);
            // A non-empty release date turns the explain view into a disabled notice that names
            // the date, even though it stays visible.
            if (mExamineResult.IsAllowViewAnswer && !TextUtils.isEmpty(mExamineResult.OpenViewAnswerDate)) {
                $(R.id.fer_explain).text(mExamineResult.OpenViewAnswerDate + "后可查看答案及解析").enabled(false);
            }
        }
    }

    @Override
    public ItemViewer<ExamineResultCard> newItemViewer(int viewType) {
        return new AfItemViewer<ExamineResultCard>(R.layout.fragment_examine_sheet_item) {

            @BindViewModule
            private ItemsViewer mItemsViewer;

            @Override
            public void onViewCreated() {
                super.onViewCreated();
                // The tap listener is attached only here, so when viewing is not allowed or the
                // date has not passed, taps on items do nothing.
                if (mExamineResult.IsAllowViewAnswer) {
                    Date first = mExamineResult.getOpenViewAnswerDate();
                    Date current = new Date();
                    // answers can only be opened once the release date has passed
                    if (current.after(first)) {
                        mItemsViewer.setOnItemClickListener((parent, view, position, id) -> {
                            // SortNo is 1-based and the explain screen takes a 0-based index, so
                            // SortNo 5 opens index 4; mModel is read at tap time, so a recycled
                            // viewer uses the card it currently shows.
                            ExerciseExplainFragment.start(ExamineResultFragment.this,
                                    mExamineResult, mModel.Items.get(position).SortNo - 1);
                        });
                    }
                }
            }

            @Override
            public void onBinding(ExamineResultCard data, int position) {
                $(R.id.fesi_title).text(data.TypeName);
                // A new adapter is built on every binding, so the inner grid always reflects the
                // card being bound.
                mItemsViewer.setAdapter(new AfListAdapter<ExamineResultCardItem>(data.Items) {
                    @Override
                    public ItemViewer<ExamineResultCardItem> newItemViewer(int viewType) {
                        return new AfItemViewer<ExamineResultCardItem>(R.layout.fragment_example_sheet_item) {

                            @BindView
                            private RoundTextView mTextView;

                            @Override
                            public void onBinding(ExamineResultCardItem data, int position) {
                                mTextView.setText(String.valueOf(data.SortNo));
                                RoundViewDelegate delegate = mTextView.getDelegate();
                                // Three looks: no answer gives a grey outline on a transparent
                                // fill, a correct answer gives white text on green, and a wrong
                                // answer gives white text on red.
                                if (TextUtils.isEmpty(data.Answer)) {
                                    $(mTextView).textColorId(com.valnora.R.color.colorTextContent);
                                    delegate.setStrokeColor(ContextCompat.getColor(getContext(), com.valnora.R.color.gray));
                                    delegate.setBackgroundColor(ContextCompat.getColor(getContext(), com.valnora.R.color.transparent));
                                } else {
                                    if (data.IsCorrect) {
                                        $(mTextView).textColorId(com.andframe.R.color.white);
                                        delegate.setStrokeColor(ContextCompat.getColor(getContext(), com.valnora.R.color.colorGreen));
                                        delegate.setBackgroundColor(ContextCompat.getColor(getContext(), com.valnora.R.color.colorGreenDark));
                                    } else {
                                        $(mTextView).textColorId(com.andframe.R.color.white);
                                        delegate.setStrokeColor(ContextCompat.getColor(getContext(), com.valnora.R.color.colorRed));
                                        delegate.setBackgroundColor(ContextCompat.getColor(getContext(), com.valnora.R.color.colorRedDark));
                                    }
                                }
                            }
                        };
                    }
                });
            }
        };
    }

    @Override
    public RefreshLayoutManager initRefreshLayoutManager(View root) {
        return null;
    }
}
