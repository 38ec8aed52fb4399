/*
 * An answer sheet for one Example. It shows a grid of answer cards, jumps back to a question when
 * a card is tapped, and submits the answers. Only the id travels in the extras. The Example itself
 * is passed through a static field that start() sets and onDestroy clears. If that field is
 * missing or holds another id, the page closes at once. Submitting sends the answered cards as
 * JSON, then opens the result page and closes the sheet.
 */
package cn.renvalor.study.fragment.example;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;

import cn.renvalor.study.$;
import cn.renvalor.study.app.R;
import cn.renvalor.study.event.example.ExampleSheetEvent;
import cn.renvalor.study.event.exercise.ExerciseSheetEvent;
import cn.renvalor.study.model.service2.example.Example;
import cn.renvalor.study.model.service2.example.ExampleCard;

import com.andframe.adapter.itemviewer.AfItemViewer;
import com.andframe.annotation.inject.InjectExtra;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.pager.items.ItemsSinglePage;
import com.andframe.annotation.pager.status.StatusContentViewId;
import com.andframe.annotation.view.BindView;
import com.andframe.api.Paging;
import com.andframe.api.adapter.ItemViewer;
import com.andframe.api.pager.Pager;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.valnora.fragment.ApItemsFragment;
import com.flyco.roundview.RoundTextView;
import com.flyco.roundview.RoundViewDelegate;

import java.util.ArrayList;
import java.util.List;

@BindLayout(R.layout.fragment_example_sheet)
@ItemsSinglePage
@StatusContentViewId(R.id.fas_content_lyt)
@StatusBarPaddingType(Toolbar.class)
public class ExampleSheetFragment extends ApItemsFragment<ExampleCard> {

    @InjectExtra("EXTRA_DATA") protected String mExampleId;

    /**
     * This is shared static state, so it holds only the Example from the most recent start call.
     */
    protected static Example mExample;

    /**
     * start must be used to open the sheet, because it sets the static field before the fragment
     * starts.
     */
    public static void start(Pager pager, Example example) {
        mExample = example;
        pager.startFragment(ExampleSheetFragment.class, "EXTRA_DATA", example.Id);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mExample = null;
    }

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        // The static field is null when start was not called, or after an onDestroy has cleared
        // it. An id mismatch means it holds a different Example.
        if (mExample == null || !mExampleId.equals(mExample.Id)) {
            finish();
            return;
        }
        $(R.id.fas_title).text(mExample.Title);
        $(R.id.fas_submit).clicked(v -> {
            // Only cards with a non-empty Answer are collected and submitted.
            List<ExampleCard> answerCards = new ArrayList<>();
            for (int i = 0; i < mExample.AnswerCards.size(); i++) {
                if (!TextUtils.isEmpty(mExample.AnswerCards.get(i).Answer)) {
                    answerCards.add(mExample.AnswerCards.get(i));
                }
            }
            // For example, 4 of 10 answered gives 0.4 and is blocked, 7 of 10 gives 0.7 and asks
            // for confirmation, and 10 of 10 submits directly. With no cards the division gives
            // NaN, which fails both comparisons and submits directly.
            float rate = answerCards.size() * 1.0f / mExample.AnswerCards.size();
            if (rate < 0.5f) {
                $.dialog(this).showDialog("提示", "您有太多的题目未作答，不能提交");
            } else if (rate < 1) {
                $.dialog(this).showDialog("提示", "还有题目未作答，继续提交吗？",
                        "继续答题", (d, w) -> finish(), "我要提交", (d, w) -> submit(answerCards));
            } else {
                submit(answerCards);
            }
        });
    }

    private void submit(List<ExampleCard> answerCards) {
        $.task().builder(this).wait(this, "提交")
                .working(() -> $.requireBody($.service3.postExamData(mExample.Id,
                        $.gson.toJson(answerCards)).execute()).parser())
                .success(() -> {
                    // The result page opens with the same id, and the sheet closes behind it.
                    startFragment(ExampleResultFragment.class, "EXTRA_DATA", mExample.Id);
                    finish();
                }).post();
    }

    @Override
    public List<ExampleCard> onTaskLoadList(Paging paging) throws Exception {
        // The list comes from the static Example, not from a network call.
        return mExample.AnswerCards;
    }

    @Override
    public void onItemClick(ExampleCard item, int position) {
        super.onItemClick(item, position);
        // Both event forms carry the index of the tapped card, and the sheet then closes.
        postEvent(new ExampleSheetEvent(mExample, position));
        postEvent(new ExerciseSheetEvent(position, mExample.Id));
        finish();
    }

    @Override
    public ItemViewer<ExampleCard> newItemViewer(int viewType) {
        return new AfItemViewer<ExampleCard>(R.layout.fragment_example_sheet_item) {
            @BindView private RoundTextView mTextView;

            @Override
            public void onBinding(ExampleCard data, int position) {
                mTextView.setText(String.valueOf(data.SortNo));
                RoundViewDelegate delegate = mTextView.getDelegate();
                // Cards without an answer are drawn as a gray outline. Answered cards are filled
                // with the primary color.
                if (TextUtils.isEmpty(data.Answer)) {
                    $(mTextView).textColorId(R.color.colorTextContent);
                    delegate.setStrokeColor(ContextCompat.getColor(getContext(), R.color.gray));
                    delegate.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparent));
                } else {
                    $(mTextView).textColorId(R.color.white);
                    delegate.setStrokeColor(ContextCompat.getColor(getContext(), R.color.colorPrimaryDark));
                    delegate.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
                }
            }
        };
    }

}
