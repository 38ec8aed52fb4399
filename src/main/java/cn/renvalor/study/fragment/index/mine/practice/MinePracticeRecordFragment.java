/*
 * Lists the user's practice and exam records one page at a time, with a search bar that filters by
 * text. A search click stores the query and asks for a refresh, and onTaskLoadList sends that
 * stored text with the paging. A tapped record opens one of several screens, chosen by its flags.
 */
package cn.renvalor.study.fragment.index.mine.practice;

import android.support.v7.widget.Toolbar;

import cn.renvalor.study.$;
import cn.renvalor.study.adapter.ListExampleRecordAdapter;
import cn.renvalor.study.app.R;
import cn.renvalor.study.fragment.examine.ExaminationNotesFragment;
import cn.renvalor.study.fragment.examine.ExamineResultFragment;
import cn.renvalor.study.fragment.example.ExampleFrameFragment;
import cn.renvalor.study.fragment.example.ExampleResultFragment;
import cn.renvalor.study.model.entity.ServicePage;
import cn.renvalor.study.model.service3.mine.ExampleRecord;
import cn.renvalor.study.module.ModuleTitleSearchBar;

import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.view.BindViewModule;
import com.andframe.api.Paging;
import com.andframe.api.adapter.ItemViewer;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.valnora.fragment.ApItemsFragment;

import java.util.List;

/**
 * 我的训练（练习记录）
 */
@BindLayout(R.layout.fragment_mine_example_record)
@StatusBarPaddingType(Toolbar.class)
public class MinePracticeRecordFragment extends ApItemsFragment<ExampleRecord> {

    @BindViewModule
    private ModuleTitleSearchBar mSearchLayout;

    /**
     * Null until the first search. It is sent with every page request.
     */
    private String mQueryText;

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        // The text is stored before the refresh, so the reload uses the new filter.
        mSearchLayout.setOnSearchClickListener(v -> {
            mQueryText = mSearchLayout.getQueryText();
            onRefresh();
        });
    }

    @Override
    public void onItemClick(ExampleRecord record, int position) {
        // Nothing is opened unless checkNormalCode(this) returns true for the record.
        if (record.checkNormalCode(this)) {
            // Routing works like this. A real-time exam goes to the in-study screen and gets the
            // whole record. A ResType of 1 counts as practice and opens either its result or the
            // practice screen, depending on IsOver. Every other type counts as an exam and opens
            // either its result or the exam notes screen.
            if (record.IsExamInStudy) {
                //实时考试
                startFragment(MinePracticeInStudyFragment.class, "EXTRA_DATA", record);
            } else if (record.ResType == 1) {
                // A finished practice opens its result with "EXTRA_DEPUTY" set to true. An
                // unfinished one reopens the practice screen with "EXTRA_MAIN" set to 5.
                if (record.IsOver) {
                    //练习结果
                    startFragment(ExampleResultFragment.class, "EXTRA_DATA", record.Id, "EXTRA_DEPUTY", true);
                } else {
                    //练习中
                    startFragment(ExampleFrameFragment.class, "EXTRA_DATA", record.Id, "EXTRA_MAIN", 5);
                }
            } else {
                // A finished exam opens its result. An unfinished one goes to the notes screen
                // with "EXTRA_MAIN" set to 2.
                if (record.IsOver) {
                    //考試結果
                    startFragment(ExamineResultFragment.class, "EXTRA_DATA", record.Id, "EXTRA_DEPUTY", true);
                } else {
                    //考试中
                    startFragment(ExaminationNotesFragment.class, "EXTRA_DATA", record.Id, "EXTRA_MAIN", 2);
                }
            }
        }
    }

    @Override
    public List<ExampleRecord> onTaskLoadList(Paging paging) throws Exception {
        return $.requireBody($.service3.listMyExampleRecord(mQueryText, ServicePage.from(paging)).execute()).parser();
    }

    @Override
    public ItemViewer<ExampleRecord> newItemViewer(int viewType) {
        // The row layout and binding come from ListExampleRecordAdapter's item class, so this list
        // looks the same as other places that use it.
        return new ListExampleRecordAdapter.ExamRecordItem();
    }

}
