/*
 * Lists the user's own questions page by page, filtered by a query text that may arrive as the
 * EXTRA_DATA extra and is replaced by each search made from the title bar. Each page request sends
 * that text with the framework paging converted to a ServicePage, rows are drawn by the question
 * item viewer, and tapping a row opens the question's attachment when it has a resource id.
 */
package cn.renvalor.study.fragment.index.mine.question;

import android.support.v7.widget.Toolbar;
import android.text.TextUtils;

import cn.renvalor.study.$;
import cn.renvalor.study.adapter.ListQuestionMineAdapter;
import cn.renvalor.study.app.R;
import cn.renvalor.study.model.entity.ServicePage;
import cn.renvalor.study.model.service3.resource.question.QuestionMine;
import cn.renvalor.study.module.ModuleTitleSearchBar;

import com.andframe.annotation.inject.InjectExtra;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.view.BindViewModule;
import com.andframe.api.Paging;
import com.andframe.api.adapter.ItemViewer;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.valnora.fragment.ApItemsFragment;

import java.util.List;

@BindLayout(R.layout.fragment_mine_questions)
@StatusBarPaddingType(Toolbar.class)
public class MineQuestionsFragment extends ApItemsFragment<QuestionMine> {

    @BindViewModule
    private ModuleTitleSearchBar mSearchLayout;
    /**
     * Optional extra; the empty default means the search bar and the first load start with no
     * filter when nothing is passed.
     */
    @InjectExtra(value = "EXTRA_DATA", necessary = false)
    private String mQueryText = "";

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        mSearchLayout.setQueryText(mQueryText);
        mSearchLayout.setOnSearchClickListener(v -> {
            // Stored before onRefresh so the reload that follows sends the new text to
            // onTaskLoadList.
            mQueryText = mSearchLayout.getQueryText();
            onRefresh();
        });
    }

    @Override
    public List<QuestionMine> onTaskLoadList(Paging paging) throws Exception {
        return $.requireBody(
                $.service3.listMyQuestion(mQueryText, ServicePage.from
                        (paging)).execute()).parser();
    }

    @Override
    public ItemViewer<QuestionMine> newItemViewer(int position) {
        return new ListQuestionMineAdapter.QuestionItem();
    }

    @Override
    public void onItemClick(QuestionMine question, int position) {
        // Opens only when an attachment exists and its ResId is non-empty; a null attachment or an
        // empty id ends in a toast about the missing resource id instead.
        if (question.Question.Attachment != null && !TextUtils.isEmpty(question.Question.Attachment.ResId)) {
            question.Question.Attachment.IsFree = true;
            question.Question.Attachment.startPager(this);
        } else {
            makeToastShort("缺少资源ID，无法跳转，请联系服务接口开发人员");
        }
    }
}
