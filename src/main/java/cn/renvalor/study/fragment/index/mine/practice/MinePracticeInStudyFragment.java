/*
 * Shows a real-time exam's results for the record passed in as an extra. Each load asks the
 * service for that record's study data, keeps it in mMExampleInStudy and returns its answer cards
 * as the list items. After a refresh the header shows the title, correct rate and times from that
 * data. Each row holds its own grid of numbered answer cards colored by outcome, and tapping a
 * card opens the explanation for that question.
 */
package cn.renvalor.study.fragment.index.mine.practice;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.widget.ListAdapter;

import cn.renvalor.study.$;
import cn.renvalor.study.app.R;
import cn.renvalor.study.fragment.exercise.ExerciseExplainFragment;
import cn.renvalor.study.model.entity.ServicePage;
import cn.renvalor.study.model.service2.example.ExampleResult;
import cn.renvalor.study.model.service2.example.ExampleResultCard;
import cn.renvalor.study.model.service3.exercise.result.Result;
import cn.renvalor.study.model.service3.mine.ExampleInStudy;
import cn.renvalor.study.model.service3.mine.ExampleRecord;

import com.andframe.adapter.AfListAdapter;
import com.andframe.adapter.itemviewer.AfItemViewer;
import com.andframe.annotation.inject.InjectExtra;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.pager.items.ItemsHeader;
import com.andframe.annotation.view.BindView;
import com.andframe.annotation.view.BindViewModule;
import com.andframe.api.Paging;
import com.andframe.api.adapter.ItemViewer;
import com.andframe.api.task.TaskWithPaging;
import com.andframe.api.viewer.ItemsViewer;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.valnora.fragment.ApItemsFragment;
import com.flyco.roundview.RoundTextView;
import com.flyco.roundview.RoundViewDelegate;

import java.util.List;

/**
 * 我的训练（实时考试）
 */
@BindLayout(R.layout.fragment_mine_example_in_study)
@ItemsHeader(R.id.in_study_header)
@StatusBarPaddingType(Toolbar.class)
public class MinePracticeInStudyFragment extends ApItemsFragment<ExampleResult> {

    /**
     * Injected from the "EXTRA_DATA" extra. Its Id picks which exam is loaded, so it must be
     * present before the first load.
     */
    @InjectExtra("EXTRA_DATA")
    private ExampleRecord mExampleRecord;
    /**
     * Replaced on every load. The header reads it only after a refresh.
     */
    private ExampleInStudy mExampleInStudy;

    @Override
    public void onViewCreated() {
        super.onViewCreated();
    }

    @Override
    public List<ExampleResult> onTaskLoadList(Paging paging) throws Exception {
        // Each page load overwrites the cached data with the latest response.
        mExampleInStudy = $.requireBody($.service3.listExmInStudy(mExampleRecord.Id, ServicePage.from(paging)).execute()).parser();
        return mExampleInStudy.getAnswerCards();
    }

    @Override
    public void onTaskLoadedRefresh(TaskWithPaging task, List<ExampleResult> results) {
        super.onTaskLoadedRefresh(task, results);
        // The header is filled only when a load has stored data, so a missing response leaves the
        // header unchanged.
        if (mExampleInStudy != null) {
            // Shows the title with the resource name in blue inside parentheses.
            $(R.id.in_study_title).html("%s（<font color='#%s'>%s</font>）", mExampleInStudy.Title, com.valnora.R.color.colorBlue, mExampleInStudy.ResName);
            $(R.id.in_study_correct_rate).html("正确率<br/><font color='#%s'>%s<font>", com.valnora.R.color.colorTextAssistant, mExampleInStudy.CorrectRate);
            $(R.id.in_study_total).html("总共用时<br/><font color='#%s'>%s<font>", com.valnora.R.color.colorTextAssistant, mExampleInStudy.UseTime);
            $(R.id.in_study_average).html("平均用时<br/><font color='#%s'>%s<font>", com.valnora.R.color.colorTextAssistant, mExampleInStudy.AverageTime);
        }
    }

    @Override
    public void bindAdapter(ItemsViewer viewer, ListAdapter adapter) {
        // Turns off list dividers before the superclass binds the adapter.
        viewer.setDivisionEnable(false);
        super.bindAdapter(viewer, adapter);
    }

    /**
     * Left empty, so tapping a whole row does nothing. Card taps are handled by the nested grid in
     * each row.
     */
    @Override
    public void onItemClick(ExampleResult model, int position) {

    }

    @Override
    public ItemViewer<ExampleResult> newItemViewer(int viewType) {
        return new AfItemViewer<ExampleResult>(R.layout.fragment_mine_example_in_item) {

            // Each row has its own nested items viewer that shows that row's answer cards.
            @BindViewModule
            private ItemsViewer mItemsViewer;

            @Override
            public void onViewCreated() {
                super.onViewCreated();
                // Opens the explanation screen with this row's model cast to Result. SortNo counts
                // from 1, so it is turned into a zero-based question index: a card with SortNo 3
                // opens index 2. mModel is read at click time, so the current row's data is used
                // after rebinding.
                mItemsViewer.setOnItemClickListener((parent, v, position, id) -> {
                    ExerciseExplainFragment.start(MinePracticeInStudyFragment.this, (Result) mModel, mModel.AnswerCards.get(position).SortNo - 1);
                });
            }

            @Override
            public void onBinding(ExampleResult exampleRecord, int position) {
                $(R.id.in_item_title).text(exampleRecord.Title);
                $(R.id.in_item_correct_rate).html("正确率<br/><font color='#%s'>%s<font>", com.valnora.R.color.colorTextAssistant, exampleRecord.CorrectRate);
                $(R.id.in_item_total).html("总共用时<br/><font color='#%s'>%s<font>", com.valnora.R.color.colorTextAssistant, exampleRecord.UseTime);
                $(R.id.in_item_average).html("平均用时<br/><font color='#%s'>%s<font>", com.valnora.R.color.colorTextAssistant, exampleRecord.AverageTime);
                // A new adapter is set on every binding so that a reused row shows the cards of
                // the result now bound to it.
                mItemsViewer.setAdapter(new AfListAdapter<ExampleResultCard>(exampleRecord.AnswerCards) {
                    @Override
                    public ItemViewer<ExampleResultCard> newItemViewer(int viewType) {
                        return new AfItemViewer<ExampleResultCard>(R.layout.fragment_example_sheet_item) {
                            @BindView
                            private RoundTextView mTextView;

                            @Override
                            public void onBinding(ExampleResultCard card, int p) {
                                // The card's label is its question number.
                                mTextView.setText(String.valueOf(card.SortNo));
                                RoundViewDelegate delegate = mTextView.getDelegate();
                                // Card colors have three states. An empty answer means unanswered
                                // and gets a gray outline on a transparent fill. A correct answer
                                // gets white text on green. Any other answer is wrong and gets
                                // white text on red.
                                if (TextUtils.isEmpty(card.Answer)) {
                                    $(mTextView).textColorId(com.valnora.R.color.colorTextContent);
                                    delegate.setStrokeColor(ContextCompat.getColor(getContext(), com.valnora.R.color.gray));
                                    delegate.setBackgroundColor(ContextCompat.getColor(getContext(), com.valnora.R.color.transparent));
                                } else if (card.IsCorrect) {
                                    $(mTextView).textColorId(com.andframe.R.color.white);
                                    delegate.setStrokeColor(ContextCompat.getColor(getContext(), com.valnora.R.color.colorGreen));
                                    delegate.setBackgroundColor(ContextCompat.getColor(getContext(), com.valnora.R.color.colorGreenDark));
                                } else {
                                    $(mTextView).textColorId(com.andframe.R.color.white);
                                    delegate.setStrokeColor(ContextCompat.getColor(getContext(), com.valnora.R.color.colorRed));
                                    delegate.setBackgroundColor(ContextCompat.getColor(getContext(), com.valnora.R.color.colorRedDark));
                                }
                            }
                        };
                    }
                });
            }

        };
    }

}
