/*
 * Shows the outcome of a submitted in-study exam: a header with title, accuracy, total time and
 * average time, followed by a grid of numbered answer badges. `start` puts the result in a static
 * field and opens this page in a bottom sheet with the resource id as an extra. `onViewCreated`
 * accepts the result only if its `ResId` matches that extra; otherwise it closes. When accepted,
 * it wires the explain button to post a `ContinueLearningEvent` and close. The list load returns
 * the result's answer cards directly, and a successful refresh fills the header from the same
 * stored result.
 */
package cn.renvalor.study.fragment.example.study;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListAdapter;

import cn.renvalor.study.activity.BottomSheetDialogActivity;
import cn.renvalor.study.app.R;
import cn.renvalor.study.event.ContinueLearningEvent;
import cn.renvalor.study.model.service2.example.ExampleResult;
import cn.renvalor.study.model.service2.example.ExampleResultCard;

import com.andframe.adapter.itemviewer.AfItemViewer;
import com.andframe.annotation.inject.InjectExtra;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.pager.items.ItemsSinglePage;
import com.andframe.annotation.pager.status.StatusContentViewId;
import com.andframe.annotation.view.BindView;
import com.andframe.api.Paging;
import com.andframe.api.adapter.ItemViewer;
import com.andframe.api.pager.Pager;
import com.andframe.api.pager.status.RefreshLayoutManager;
import com.andframe.api.task.TaskWithPaging;
import com.andframe.api.viewer.ItemsViewer;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.valnora.fragment.ApItemsFragment;
import com.flyco.roundview.RoundTextView;
import com.flyco.roundview.RoundViewDelegate;

import java.util.List;

@BindLayout(R.layout.fragment_example_in_study_result)
@ItemsSinglePage
@StatusContentViewId(R.id.study_result_content_lyt)
@StatusBarPaddingType(Toolbar.class)
public class ExampleInStudyResultFragment extends ApItemsFragment<ExampleResultCard> {
    
    @InjectExtra("EXTRA_DATA")
    protected String mResId = "";

    /**
     * Set by `start` and cleared in `onDestroy`. It is read by `onViewCreated`, the list load and
     * the refresh callback.
     */
    protected static ExampleResult mExamineResult = null;

    public static void start(Pager pager, ExampleResult result, String resId) {
        mExamineResult = result;
        BottomSheetDialogActivity.startFixation(pager,ExampleInStudyResultFragment.class,"EXTRA_DATA",resId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mExamineResult = null;
    }

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        // Two separate checks. The field is null when the page was opened without `start`. The ids
        // differ when the field holds another resource's result: an extra of "a" with `ResId` "b"
        // finishes the page.
        if(mExamineResult != null && mResId.equals(mExamineResult.ResId)){
            $(R.id.study_result_explain).clicked(v -> {
                // The event carries both the resource id and the full result, so the listener
                // knows which resource to continue with.
                postEvent(new ContinueLearningEvent(mResId,mExamineResult));
                finish();
            });
        }else {
            finish();
        }
    }

    @Override
    public List<ExampleResultCard> onTaskLoadList(Paging paging) throws Exception {
        // Returns the stored card list as is, with no request and no use of the paging argument.
        return mExamineResult.AnswerCards;
    }

    @Override
    public void bindAdapter(ItemsViewer viewer, ListAdapter adapter) {
        super.bindAdapter(viewer, adapter);
    }

    @Override
    public void onTaskLoadedRefresh(TaskWithPaging task, List<ExampleResultCard> cards) {
        super.onTaskLoadedRefresh(task,cards);
        // The header is filled only on a successful load, after the superclass has bound the
        // cards.
        if(task.success()) {
            $(R.id.study_result_title).text(mExamineResult.Title);
            // Each header cell shows the value, a line break, then a label in the assistant
            // colour.
            $(R.id.study_result_accuracy).html("%s<br/><font color='#%s'>正确率</font>",
                    mExamineResult.CorrectRate, com.valnora.R.color.colorTextAssistant);
            $(R.id.study_result_time).html("%s<br/><font color='#%s'>总共用时</font>",
                    mExamineResult.UseTime, com.valnora.R.color.colorTextAssistant);
            $(R.id.study_result_average).html("%s<br/><font color='#%s'>平均用时</font>",
                    mExamineResult.AverageTime, com.valnora.R.color.colorTextAssistant);
        }
    }

    @Override
    public RefreshLayoutManager initRefreshLayoutManager(View root) {
        return null;
    }

    @Override
    public ItemViewer<ExampleResultCard> newItemViewer(int type) {
        return new AfItemViewer<ExampleResultCard>(R.layout.fragment_example_sheet_item) {

            @BindView
            private RoundTextView mTextView;

            @Override
            public void onBinding(ExampleResultCard item, int position) {
                // The badge text is the card's `SortNo`.
                mTextView.setText(String.valueOf(item.SortNo));
                RoundViewDelegate delegate = mTextView.getDelegate();
                // Text stays white in both cases. Correct cards get a green stroke on a dark green
                // fill, and wrong ones red on dark red.
                if (item.IsCorrect) {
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


}
