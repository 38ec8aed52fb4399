/*
 * Shows the signed-in user's exams as a paged list filtered by a search query, and sends a tap to
 * one of two exam screens based on the item's TestStatus and PassMode. The search bar stores its
 * text in mQueryText and triggers a refresh, and onTaskLoadList sends that text with the paging
 * data on each load. Each row is drawn by an item viewer that picks the progress label from
 * TestStatus and PassMode. For status 0 the viewer runs a self-repeating countdown, guarded by a
 * per-viewer sequence counter.
 */
package cn.renvalor.study.fragment.index.mine;

import android.support.v7.widget.Toolbar;

import cn.renvalor.study.$;
import cn.renvalor.study.app.R;
import cn.renvalor.study.fragment.examine.ExaminationNotesFragment;
import cn.renvalor.study.fragment.examine.ExamineResultFragment;
import cn.renvalor.study.model.entity.ServicePage;
import cn.renvalor.study.model.service3.exercise.manage.ExamineItem;
import cn.renvalor.study.module.ModuleTitleSearchBar;

import com.andframe.adapter.itemviewer.AfItemViewer;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.view.BindViewModule;
import com.andframe.api.Paging;
import com.andframe.api.adapter.ItemViewer;
import com.andframe.util.java.AfDateFormat;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.valnora.fragment.ApItemsFragment;

import java.util.Date;
import java.util.List;

@BindLayout(R.layout.fragment_mine_examine)
@StatusBarPaddingType(Toolbar.class)
public class MineExamineFragment extends ApItemsFragment<ExamineItem> {

    @BindViewModule
    private ModuleTitleSearchBar mSearchLayout;

    /**
     * Null until the first search, so the first load sends a null query; every page load reads it,
     * so later pages keep the same filter.
     */
    private String mQueryText;

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        mSearchLayout.setOnSearchClickListener(v -> {
            mQueryText = mSearchLayout.getQueryText();
            // The text is captured before refreshing because onTaskLoadList reads mQueryText, not
            // the search bar.
            onRefresh();
        });
    }

    @Override
    public void onItemClick(ExamineItem item, int position) {
        // Nothing opens unless checkNormalCode passes. Status 1 and 2 open the notes screen, and
        // status 9 opens the result screen only with PassMode 0 or above, so PassMode -1 or any
        // other status does nothing on tap.
        if (item.checkNormalCode(this)) {
            if (item.TestStatus == 1 || item.TestStatus == 2) {
                startFragment(ExaminationNotesFragment.class, "EXTRA_DATA", item.Id, "EXTRA_DEPUTY", 2, "EXTRA_INDEX", item);
            } else if (item.TestStatus == 9 && item.PassMode >= 0) {
                startFragment(ExamineResultFragment.class, "EXTRA_DATA", item.Id, "EXTRA_INDEX", item);
            }
        }
    }

    @Override
    public List<ExamineItem> onTaskLoadList(Paging paging) throws Exception {
        return $.requireBody(
                $.service3.listMyTest(mQueryText, ServicePage.from(paging)).execute()
        ).parser();
    }

    @Override
    public ItemViewer<ExamineItem> newItemViewer(int viewType) {
        return new AfItemViewer<ExamineItem>(R.layout.fragment_mine_examine_item) {

            // Incremented on every bind, so a countdown callback captured for an earlier model
            // sees a different value and stops; the counter belongs to this viewer, not the
            // fragment.
            int mTimeSeq;

            @Override
            public void onBinding(ExamineItem model, int position) {
                mTimeSeq++;
                $(R.id.examine_item_title).text(model.Name);
                $(R.id.examine_item_preview).avatar(model.HeadUrl);
                $(R.id.examine_item_from).text(model.FromName);

                // Both flags come from NormalCode: the error view shows for any positive value
                // except 3, and the end view only for 3. For example, NormalCode 3 shows only the
                // end view and 0 shows neither.
                $(R.id.examine_item_error).visible(model.NormalCode > 0 && model.NormalCode != 3);
                $(R.id.examine_item_end).visible(model.NormalCode == 3);

                if (model.TestStatus == 0) {
                    updateTime();
                } else if (model.TestStatus == 1) {
                    $(R.id.examine_item_progress).text("进入考试").textColorId(com.valnora.R.color.colorBlueDark);
                } else if (model.TestStatus == 2) {
                    $(R.id.examine_item_progress).text("继续考试").textColorId(com.valnora.R.color.colorBlueDark);
                } else if (model.TestStatus == 3) {
                    $(R.id.examine_item_progress).text("停止入场").textColorId(com.valnora.R.color.colorRed);
                } else if (model.TestStatus == 9) {
                    if (model.PassMode == -1) {
                        $(R.id.examine_item_progress).text("缺考").textColorId(com.valnora.R.color.colorRed);
                    } else if (model.PassMode == 0) {
                        // The %s slots are filled in order by the orange colour id, the score and
                        // the red colour id.
                        $(R.id.examine_item_progress).html("<font color='#%s'>%s</font>分<font color='#%s'>(未通过)</font>",
                                com.valnora.R.color.colorOrange, model.getScore(), com.valnora.R.color.colorRed
                        ).textColorId(com.valnora.R.color.colorTextAssistant);
                    } else if (model.PassMode == 1) {
                        $(R.id.examine_item_progress).html("<font color='#%s'>%s</font>分<font color='#%s'>(通过)</font>",
                                com.valnora.R.color.colorOrange, model.getScore(), com.valnora.R.color.colorGreen
                        ).textColorId(com.valnora.R.color.colorTextAssistant);
                    } else {
                        // PassMode values below -1 fall here and get the same label as -1.
                        $(R.id.examine_item_progress).text("缺考").textColorId(com.valnora.R.color.colorRed);
                    }
                } else {
                    $(R.id.examine_item_progress).text("考试结束").textColorId(com.valnora.R.color.colorTextAssistant);
                }
            }

            // Redraws the countdown every 1000 ms while the start time is ahead, and stops once
            // the fragment is recycled or the row is bound again. When the time is reached it sets
            // status 1 on the model, so a tap opens the notes without a reload.
            void updateTime() {
                if (!MineExamineFragment.this.isRecycled()) {
                    Date date = mModel.getStartTestTime();
                    if (date.after(new Date())) {
                        $(R.id.examine_item_progress).html("距离开考：<font color='#%s'>%s</font>", com.valnora.R.color.colorOrange, AfDateFormat.formatCountdownToSecond(date)).textColorId(com.valnora.R.color.colorTextAssistant);
                        // Captured so the queued callback can compare it with mTimeSeq later; any
                        // bind in between raises mTimeSeq and ends the chain.
                        final int seq = mTimeSeq;
                        $.dispatch(() -> {
                            if (seq == mTimeSeq) {
                                updateTime();
                            }
                        }, 1000L);
                    } else {
                        $(R.id.examine_item_progress).text("进入考试").textColorId(com.valnora.R.color.colorBlueDark);
                        // Only the in-memory model changes; the next bind of this item takes the
                        // status 1 branch instead of restarting the countdown.
                        mModel.TestStatus = 1;
                    }
                }
            }
        };
    }

}
