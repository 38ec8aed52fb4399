/*
 * Answer sheet for an exam in progress: it lists the exam's answer cards as numbered grids taken
 * straight from the Examine extra, with no request, and highlights answered items. Tapping an item
 * posts two navigation events carrying its 0-based index and closes the sheet. Submitting collects
 * the answered card items and checks how many subjects are answered before confirming. It then
 * posts the answers as JSON through service3 and, on success, opens ExamineResultFragment for the
 * exam, posts a submitted event and a sheet-closed event, and finishes.
 */
package cn.renvalor.study.fragment.examine;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;

import cn.renvalor.study.$;
import cn.renvalor.study.app.R;
import cn.renvalor.study.event.examine.ExamineSheetEvent;
import cn.renvalor.study.event.examine.ExamineSubmittedEvent;
import cn.renvalor.study.event.exercise.ExerciseSheetEvent;
import cn.renvalor.study.event.exercise.ExerciseSheetResultClosedEvent;
import cn.renvalor.study.model.service2.examine.Examine;
import cn.renvalor.study.model.service2.examine.ExamineCard;
import cn.renvalor.study.model.service2.examine.ExamineCardItem;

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
import com.andframe.api.viewer.ItemsViewer;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.valnora.fragment.ApItemsFragment;
import com.flyco.roundview.RoundTextView;
import com.flyco.roundview.RoundViewDelegate;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;

@BindLayout(R.layout.fragment_examine_sheet)
@ItemsSinglePage
@StatusContentViewId(R.id.fes_content_lyt)
@StatusBarPaddingType(Toolbar.class)
public class ExamineSheetFragment extends ApItemsFragment<ExamineCard> {

    /**
     * Required exam: its Title, Subjects, AnswerCards and Id feed the header, the submit check,
     * the list and the request.
     */
    @InjectExtra("EXTRA_DATA")
    protected Examine mExamine;

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        $(R.id.fes_title).text(mExamine.Title);
        $(R.id.fes_submit).clicked(v -> {
            // Only subjects whose card item carries an answer are collected; unanswered
            // subjects are left out of the submission.
            List<ExamineCardItem> answers = new ArrayList<>();
            for (int index = 0; index < mExamine.Subjects.size(); ++index) {
                ExamineCardItem cardItem = mExamine.getCardItem(mExamine.Subjects.get(index));
                if (cardItem != null && !TextUtils.isEmpty(cardItem.Answer)) {
                    answers.add(cardItem);
                }
            }
            // share of subjects that have been answered
            float progress = answers.size() * 1.0f / mExamine.Subjects.size();
            // With 10 subjects, 4 answered gives 0.4 and submission is refused; 8 gives 0.8 and a
            // confirmation that warns of unanswered subjects; 10 gives 1.0 and a plain
            // confirmation. With no subjects, 0/0 is NaN, both comparisons are false, and the last
            // branch runs.
            if (progress < 0.5f) {
                $.dialog(this).showDialog("提示", "您有太多的题目未作答，不能交卷");
            } else if (progress < 1) {
                $.dialog(this).showDialog("提示", "还有题目未作答，且交卷后答题结果将不可更改，确定要交卷吗？",
                        "继续答题", (dialog, which) -> {
                            // The continue option closes this sheet rather than just the dialog.
                            finish();
                        }, "我要提交", (dialog, which) -> {
                            submit(answers);
                        });
            } else {
                $.dialog(this).showDialog("提示", "交卷后答题结果将不可更改，确定要交卷吗",
                        "继续答题", (dialog, which) -> {
                            finish();
                        }, "我要提交", (dialog, which) -> {
                            submit(answers);
                        });
            }
        });
    }

    private void submit(List<ExamineCardItem> answers) {
        // Date fields inside the answers are written in this pattern by Gson.
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
        $.task().builder(this).wait(this, "提交")
                .working(() -> {
                    // The collected answer items are sent as one JSON string together with the
                    // exam id.
                    return $.requireBody($.service3.postTestData(mExamine.Id, gson.toJson(answers)).execute()).parser();
                }).success(() -> {
                    // Only the exam id is passed, so the result screen has no ExamineItem and
                    // requests the result with empty time and room ids.
                    startFragment(ExamineResultFragment.class, "EXTRA_DATA", mExamine.Id);
                    postEvent(new ExamineSubmittedEvent(mExamine));
                    postEvent(new ExerciseSheetResultClosedEvent(mExamine.Id));
                    // The sheet finishes last, after the result screen is started and both events
                    // are posted.
                    finish();
                }).post();
    }

    @Override
    public List<ExamineCard> onTaskLoadList(Paging paging) throws Exception {
        // The cards come from the extra, so a reload returns the same list without a request.
        return mExamine.AnswerCards;
    }

    @Override
    public ItemViewer<ExamineCard> newItemViewer(int viewType) {
        return new AfItemViewer<ExamineCard>(R.layout.fragment_examine_sheet_item) {

            @BindViewModule
            private ItemsViewer mItemsViewer;

            @Override
            public void onViewCreated() {
                super.onViewCreated();
                mItemsViewer.setOnItemClickListener((parent, view, position, id) -> {
                    // SortNo - 1 turns the 1-based number into the 0-based index that both events
                    // carry.
                    ExamineSheetFragment.this.postEvent(new ExamineSheetEvent(mExamine, mModel.Items.get(position).SortNo - 1));
                    ExamineSheetFragment.this.postEvent(new ExerciseSheetEvent(mModel.Items.get(position).SortNo - 1, mExamine.Id));
                    ExamineSheetFragment.this.finish();
                });
            }

            @Override
            public void onBinding(ExamineCard data, int position) {
                $(R.id.fesi_title).text(data.TypeName);
                mItemsViewer.setAdapter(new AfListAdapter<ExamineCardItem>(data.Items) {
                    @Override
                    public ItemViewer<ExamineCardItem> newItemViewer(int viewType) {
                        return new AfItemViewer<ExamineCardItem>(R.layout.fragment_example_sheet_item) {

                            @BindView
                            private RoundTextView mTextView;

                            @Override
                            public void onBinding(ExamineCardItem data, int position) {
                                mTextView.setText(String.valueOf(data.SortNo));
                                RoundViewDelegate delegate = mTextView.getDelegate();
                                // Only two looks, unanswered in grey and answered in the primary
                                // colours, because correctness is not known before grading.
                                if (TextUtils.isEmpty(data.Answer)) {
                                    $(mTextView).textColorId(com.valnora.R.color.colorTextContent);
                                    delegate.setStrokeColor(ContextCompat.getColor(getContext(), com.valnora.R.color.gray));
                                    delegate.setBackgroundColor(ContextCompat.getColor(getContext(), com.valnora.R.color.transparent));
                                } else {
                                    $(mTextView).textColorId(com.andframe.R.color.white);
                                    delegate.setStrokeColor(ContextCompat.getColor(getContext(), com.valnora.R.color.colorPrimaryDark));
                                    delegate.setBackgroundColor(ContextCompat.getColor(getContext(), com.andframe.R.color.colorPrimary));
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
