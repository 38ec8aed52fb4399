/*
 * Shows the graded result of one submitted exam. All subjects are loaded in a single page, the
 * summary fields are filled in, and a grid marks each subject as unanswered, correct or wrong.
 * Tapping a cell or the analysis button opens the explanation pager at that position. The continue
 * button either opens a new practice frame, when the page was opened from the records, or posts
 * again-events. Closing the page without retrying posts closed-events instead.
 */
package cn.renvalor.study.fragment.example;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;

import cn.renvalor.study.$;
import cn.renvalor.study.app.R;
import cn.renvalor.study.event.example.ExampleAgainEvent;
import cn.renvalor.study.event.example.ExampleSheetResultClosedEvent;
import cn.renvalor.study.event.exercise.ExerciseAgainEvent;
import cn.renvalor.study.event.exercise.ExerciseSheetResultClosedEvent;
import cn.renvalor.study.fragment.exercise.ExerciseExplainFragment;
import cn.renvalor.study.model.service2.example.ExampleResult;
import cn.renvalor.study.model.service2.example.ExampleResultSubject;

import com.andframe.adapter.itemviewer.AfItemViewer;
import com.andframe.annotation.inject.InjectExtra;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.pager.items.ItemsSinglePage;
import com.andframe.annotation.pager.status.StatusContentViewId;
import com.andframe.annotation.view.BindView;
import com.andframe.api.Paging;
import com.andframe.api.adapter.ItemViewer;
import com.andframe.api.pager.status.RefreshLayoutManager;
import com.andframe.api.task.TaskWithPaging;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.valnora.fragment.ApItemsFragment;
import com.flyco.roundview.RoundTextView;
import com.flyco.roundview.RoundViewDelegate;

import java.util.List;

@BindLayout(R.layout.fragment_example_result)
@ItemsSinglePage
@StatusContentViewId(R.id.fer_content_lyt)
@StatusBarPaddingType(Toolbar.class)
public class ExampleResultFragment extends ApItemsFragment<ExampleResultSubject> {

    @InjectExtra("EXTRA_DATA") private String mExamId;

    /**
     * When mInRecord is true, the tip is hidden and the continue button opens a fresh frame
     * instead of posting events.
     */
    @InjectExtra(value = "EXTRA_DEPUTY", necessary = false) private boolean mInRecord = false;

    private ExampleResult mExamResult;
    /**
     * mEvent stays null unless a retry was posted. onDestroy reads it to decide whether to send
     * the closed events.
     */
    private ExampleAgainEvent mEvent;

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        $(R.id.fer_tip).visible(!mInRecord);
        $(R.id.fer_analysis).clicked(v -> ExerciseExplainFragment.start(this, mExamResult, 0));
        $(R.id.fer_continue).clicked(v -> {
            if (mInRecord) {
                // EXTRA_MAIN 5 becomes mFromType in ExampleFrameFragment.
                startFragment(ExampleFrameFragment.class, "EXTRA_DATA", mExamId,
                        "EXTRA_MAIN", 5);
            } else {
                // mEvent is assigned before the fragment finishes, so the onDestroy that follows
                // skips the closed events. Both the example and the exercise forms are posted.
                postEvent(mEvent = new ExampleAgainEvent(mExamResult));
                postEvent(new ExerciseAgainEvent(mExamResult.Id));
            }
            finish();
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The closed events also need a loaded result, because they carry its data.
        if (mEvent == null && mExamResult != null) {//未重练才发送结束事件
            postEvent(new ExampleSheetResultClosedEvent(mExamResult));
            postEvent(new ExerciseSheetResultClosedEvent(mExamResult.Id));
        }
    }

    @Override
    public void onItemClick(ExampleResultSubject subject, int position) {
        ExerciseExplainFragment.start(this, mExamResult, position);
    }

    @Override
    public List<ExampleResultSubject> onTaskLoadList(Paging paging) throws Exception {
        // The result is stored so the summary and the click handlers can use it. Its Subjects list
        // becomes the grid's items, and the paging argument is not used.
        mExamResult = $.requireBody($.service3.getExamResult(mExamId).execute()).parser();
        return mExamResult.Subjects;
    }

    @Override
    public void onTaskLoadedRefresh(TaskWithPaging task, List<ExampleResultSubject> items) {
        super.onTaskLoadedRefresh(task, items);
        // The summary is filled only on success, since mExamResult may not be set otherwise.
        if (task.success()) {
            $(R.id.fer_title).text(mExamResult.Title);
            $(R.id.fer_accuracy).html("%s<br/><font color='#%s'>正确率</font>",
                    mExamResult.CorrectRate, R.color.colorTextAssistant);
            $(R.id.fer_time_span).html("%s<br/><font color='#%s'>总共用时</font>",
                    mExamResult.UseTime, R.color.colorTextAssistant);
            $(R.id.fer_time_average).html("%s<br/><font color='#%s'>平均用时</font>",
                    mExamResult.AverageTime, R.color.colorTextAssistant);
        }
    }

    @Override
    public ItemViewer<ExampleResultSubject> newItemViewer(int viewType) {
        return new AfItemViewer<ExampleResultSubject>(R.layout.fragment_example_sheet_item) {
            @BindView private RoundTextView mTextView;

            @Override
            public void onBinding(ExampleResultSubject data, int position) {
                mTextView.setText(String.valueOf(data.SortNo));
                RoundViewDelegate delegate = mTextView.getDelegate();
                // The empty answer is checked first, so an unanswered subject is shown gray
                // whatever IsCorrect holds. Answered subjects are green when correct and red
                // otherwise.
                if (TextUtils.isEmpty(data.Answer)) {
                    $(mTextView).textColorId(R.color.colorTextContent);
                    delegate.setStrokeColor(ContextCompat.getColor(getContext(), R.color.gray));
                    delegate.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparent));
                } else if (data.IsCorrect) {
                    $(mTextView).textColorId(R.color.white);
                    delegate.setStrokeColor(ContextCompat.getColor(getContext(), R.color.colorGreen));
                    delegate.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorGreenDark));
                } else {
                    $(mTextView).textColorId(R.color.white);
                    delegate.setStrokeColor(ContextCompat.getColor(getContext(), R.color.colorRed));
                    delegate.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorRedDark));
                }
            }
        };
    }

    @Override
    public RefreshLayoutManager initRefreshLayoutManager(View layout) {
        return null;
    }
}
