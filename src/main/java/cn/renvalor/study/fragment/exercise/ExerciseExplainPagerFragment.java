/*
 * Renders one subject of an exam result inside the explanation pager: the question with its
 * options, an optional group passage in a drawer, and the analysis block. The subject index
 * arrives as EXTRA_DEPUTY; the Result is read from the parent ExerciseExplainFragment, which must
 * be the direct parent. onViewCreated resolves the subject and its answer card first, then calls
 * initData to build the question and options and initAnalysis to fill the answer, timing and
 * explanation views. Options are built by a list adapter whose views are added by hand to a linear
 * layout instead of a list view.
 */
package cn.renvalor.study.fragment.exercise;

import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import cn.renvalor.study.app.R;
import cn.renvalor.study.model.service3.exercise.Item;
import cn.renvalor.study.model.service3.exercise.result.Card;
import cn.renvalor.study.model.service3.exercise.result.Result;
import cn.renvalor.study.model.service3.exercise.result.Subject;
import cn.renvalor.study.widget.smartdrawerlayout.DrawerPanelStyle;
import cn.renvalor.study.widget.smartdrawerlayout.SmartDrawerLayout;

import com.andframe.adapter.AfListAdapter;
import com.andframe.adapter.itemviewer.AfItemViewer;
import com.andframe.annotation.inject.InjectExtra;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.pager.status.StatusContentViewType;
import com.andframe.annotation.view.BindView;
import com.andframe.api.adapter.ItemViewer;
import com.andframe.exception.AfExceptionHandler;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.valnora.fragment.ApFragment;
import com.flyco.roundview.RoundTextView;

@BindLayout(R.layout.fragment_exercise_explain_pager)
@StatusContentViewType(RecyclerView.class)
@StatusBarPaddingType(Toolbar.class)
public class ExerciseExplainPagerFragment extends ApFragment {

    /**
     * Position of this page in the parent pager, used as the index into the Result's subject list.
     */
    @InjectExtra("EXTRA_DEPUTY")
    protected int mIndex;

    @BindView
    private SmartDrawerLayout mDrawerLayout;
    @BindView(R.id.explain_content)
    private LinearLayout mContent;
    @BindView(R.id.explain_abstract)
    private WebView mWebViewAbstract;
    @BindView(R.id.explain_explain)
    private WebView mWebViewExplain;
    @BindView(R.id.explain_example)
    private WebView mWebView;

    protected Subject mSubject;
    protected Result mResult;
    /**
     * Answer card matched to mSubject. The option views read its Answer to mark the chosen
     * letters.
     */
    protected Card mCard;

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        try {
            Fragment parent = getParentFragment();
            if (parent instanceof ExerciseExplainFragment) {
                // getResult may finish the parent and return null; in that case the page stays
                // empty instead of failing.
                mResult = ((ExerciseExplainFragment) parent).getResult();
                if (mResult != null) {
                    mSubject = mResult.getSubjects().get(mIndex);
                    mCard = mResult.getCardFromSubject(mSubject);
                    initData();
                    initAnalysis();
                }
            } else {
                // Any other parent is treated as an error. This exception and any failure during
                // setup are caught below and reported, so the page is left blank instead of
                // crashing.
                throw new RuntimeException("解析框架页面必须实现 ExerciseExplainFragment 接口");
            }
        } catch (Exception e) {
            e.printStackTrace();
            AfExceptionHandler.handle(e, "ExampleExplainPagerFragment.onViewCreated");
        }
    }

    private void initAnalysis() {
        // Shows the standard answer. The status line then picks one of three states: unanswered
        // when Answer is empty, otherwise correct or wrong by IsCorrect.
        $(R.id.explain_standard).html("正确答案：<font color='#%s'>%s</font>", com.valnora.R.color.colorTextContent, mSubject.StandardAnswer);
        if (TextUtils.isEmpty(mSubject.Answer)) {
            $(R.id.explain_status).text("未作答");
        } else {
            if (mSubject.IsCorrect) {
                $(R.id.explain_status).text("回答正确").textColorId(com.valnora.R.color.colorGreen);
            } else {
                $(R.id.explain_status).text("回答错误").textColorId(com.valnora.R.color.colorRed);
            }
        }
        // Each statistic is shown as a label and its value on two lines, for example "全站正确率" over
        // the value of CorrectRate.
        $(R.id.explain_time_span).text("作答用时\n%s", mSubject.UseTime);
        $(R.id.explain_time_average).text("全站平均\n%s", mSubject.AverageTime);
        $(R.id.explain_correctrate).text("全站正确率\n%s", mSubject.CorrectRate);
        $(R.id.explain_easyerror).text("易错项\n%s", mSubject.EasyErrorItemCode);
        // With explanation HTML, that HTML is loaded and the view before it gets a heading.
        // Without it, the web view is hidden and that same preceding view says no explanation
        // exists.
        if (!TextUtils.isEmpty(mSubject.Explain)) {
            mWebViewExplain.loadDataWithBaseURL(null, mSubject.Explain, "text/html", "utf-8", null);
            $(mWebViewExplain).toPrev().text("题目解析");
        } else {
            mWebViewExplain.setVisibility(View.GONE);
            $(mWebViewExplain).toPrev().text("暂无解析");
        }
    }

    private void initData() {
        // The question web view is detached from its layout position and re-added to the content
        // layout first, so the question sits above the option views added next.
        $(mWebView).breakView();
        $(mContent).addView(mWebView);
        $(R.id.explain_title).text(mResult.getTitle());
        // Builds the position indicator from the subject's SortNo and the result's total. For
        // example, SortNo 3 of 20 shows a large 3 followed by a coloured "/20".
        $(R.id.explain_indicator).html("<big>%d</big><font color='#%s'>/%d</font>", mSubject.SortNo, com.valnora.R.color.colorTextAssistant, mResult.getCount());
        // Subjects without group content get no drawer: the panel stays shown and the title layout
        // moves to index 0 of the floating container. Subjects with group content load that HTML
        // into the scaling drawer panel.
        if (TextUtils.isEmpty(mSubject.GroupContent)) {
            mDrawerLayout.disableDrawerWithShowPanel();
            View view = $(R.id.explain_title_lyt).breakView();
            $(R.id.explain_float).addView(view, 0);
        } else {
            mDrawerLayout.setPanelStyle(DrawerPanelStyle.Scale);
            mWebViewAbstract.setBackgroundColor(Color.TRANSPARENT);
            mWebViewAbstract.loadDataWithBaseURL(null, mSubject.GroupContent, "text/html", "utf-8", null);
            // The bottom margin of the passage equals the measured height of the title layout.
            int marginTop = $(R.id.explain_title_lyt).measure().y;
            $(mWebViewAbstract).marginBottom(marginTop);
        }
        AfListAdapter<Item> mAdapter = newAdapter();
        View[] itemViews = new View[mAdapter.size()];
        // First pass: one view per option is created and added to the content layout, so each view
        // has a parent.
        for (int i = 0; i < mAdapter.size(); i++) {
            itemViews[i] = mAdapter.getView(i, null, mContent);
            $(mContent).addView(itemViews[i]);
        }
        // The question HTML is loaded only after the option views are in place.
        mWebView.loadDataWithBaseURL(null, mSubject.Content, "text/html", "utf-8", null);
        // Second pass: the same views are bound again, now attached. The parent and index checks
        // in onBinding make only a call on an attached, still-unlabelled view fill it, so each
        // option is filled at most once.
        for (int i = 0; i < mAdapter.size(); i++) {
            mAdapter.getView(i, itemViews[i], mContent);
        }
    }

    private AfListAdapter<Item> newAdapter() {
        return new AfListAdapter<Item>(mSubject.Items) {
            @Override
            public ItemViewer<Item> newItemViewer(int position) {
                return new AfItemViewer<Item>(R.layout.fragment_example_choice_item) {
                    @BindView
                    private WebView mWebView;
                    @BindView
                    private RoundTextView mTextView;

                    @Override
                    public void onBinding(final Item data, final int position) {
                        // Returns early while the item view has no parent.
                        View viewParent = $().toParent().views()[0];
                        if (viewParent == null) {
                            return;
                        }
                        // A non-empty letter means this view was already filled, so later bindings
                        // leave it untouched.
                        if (!$(R.id.feci_index).text().isEmpty()) {
                            return;
                        }

                        // Option letters follow the position: 0 gives "A", 2 gives "C".
                        $(R.id.feci_index).text("" + (char) ('A' + position));

                        mWebView.loadDataWithBaseURL(null, data.Content, "text/html", "utf-8", null);

                        // A letter found in the card's answer is marked chosen. It gets white
                        // text, on green if the standard answer also contains the letter,
                        // otherwise on red. Unchosen letters get gray text on a transparent
                        // background. For example, with answer "AC" and standard "AB", A is green,
                        // C is red and B is plain.
                        if (mCard.Answer != null && mCard.Answer.contains("" + (char) ('A' + position))) {
                            $(mTextView).textColorId(com.andframe.R.color.white);
                            String std = mSubject.StandardAnswer;
                            if (std != null && std.contains("" + (char) ('A' + position))) {
                                mTextView.getDelegate().setBackgroundColor(ContextCompat.getColor(getContext(), com.valnora.R.color.colorGreen));
                            } else {
                                mTextView.getDelegate().setBackgroundColor(ContextCompat.getColor(getContext(), com.valnora.R.color.colorRed));
                            }
                        } else {
                            $(mTextView).textColorId(com.valnora.R.color.gray_light);
                            mTextView.getDelegate().setBackgroundColor(ContextCompat.getColor(getContext(), com.valnora.R.color.transparent));
                        }
                    }
                };
            }
        };
    }

}
