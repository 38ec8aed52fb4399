/*
 * Shows a study document as a PDF pager from the base class, above a second pager of question,
 * comment, directory and notes tabs that stays in step with a radio group. Reading time is tracked
 * per PDF page: each page change reports the page being left to updateDocumentPaging if it was
 * viewed long enough, and the returned list is posted as a LoadDocumentDirsEvent. The bottom input
 * bar depends on both the selected tab and whether the main title or the page title is showing.
 * After the detail data loads, the exercise and attachment counters are filled in.
 */
package cn.renvalor.study.activity;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.RadioGroup;

import cn.renvalor.study.$;
import cn.renvalor.study.api.ResourceDetailPager;
import cn.renvalor.study.app.R;
import cn.renvalor.study.event.LoadDocumentDirsEvent;
import cn.renvalor.study.fragment.bottom.BottomAttachmentFragment;
import cn.renvalor.study.fragment.example.ExampleFrameFragment;
import cn.renvalor.study.fragment.resource.document.DetailDocumentChildDirectoryFragment;
import cn.renvalor.study.fragment.resource.document.DetailDocumentChildNotesFragment;
import cn.renvalor.study.fragment.resource.document.DetailDocumentChildQuestionFragment;
import cn.renvalor.study.fragment.resource.video.DetailVideoChildCommentFragment;
import cn.renvalor.study.model.entity.ServicePage;
import cn.renvalor.study.model.service3.resource.ResourceStudy;

import com.andframe.adapter.pager.AfPagerFragmentAdapter;
import com.andframe.annotation.inject.InjectExtra;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.view.BindCheckedChangeGroup;
import com.andframe.annotation.view.BindView;
import com.andframe.model.Page;
import com.orhanobut.logger.Logger;

import java.util.Locale;

@BindLayout(R.layout.fragment_detail_document_read)
public class DocumentStudyActivity extends DocumentBaseActivity<ResourceStudy> {

    private static final String TAG = "DocumentRead";

    /**
     * Both extras are optional, so they may be null; they are passed as they are to the detail
     * request and to the paging report.
     */
    @InjectExtra(value = "EXTRA_PACK",necessary = false)
    private String mPackId;
    @InjectExtra(value = "EXTRA_GROUP",necessary = false)
    private String mGroupId;

    @BindView
    private ViewPager mViewPager;
    private AfPagerFragmentAdapter mAdapter;

    /**
     * Index of the selected tab, kept so the input bar can be refreshed for it when the title mode
     * changes.
     */
    private int mCurrentChild = 0;
    /**
     * True while the main title is showing. Only then is the input bar shown, and only while it is
     * false does picking a tab collapse the app bar.
     */
    private boolean mIsShowChildren = false;

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        mViewPager.setAdapter(mAdapter = new AfPagerFragmentAdapter(getSupportFragmentManager(),DetailTab.fragments()));
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                onBindResourceDetailPager(position);
                // The bound check guards against pager positions beyond the tab list. Checking the
                // radio button keeps the group in step when the user swipes the pager.
                if (position < DetailTab.values().length) {
                    $(DetailTab.values()[position].radioId).checked(true);
                }
            }
        });
        mPdfViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                DocumentStudyActivity.this.pdfPageChanged(position);
            }
        });
        // Syncs the starting tab, because the listener above only reports later page changes.
        onBindResourceDetailPager(mCurrentChild = mViewPager.getCurrentItem());
    }

    /**
     * One-based number of the PDF page being timed, or -1 before any page has started;
     * lastPageTime holds when that timing began.
     */
    private int lastPage = -1;
    private long lastPageTime = 0;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Reports the page still open on exit, so its reading time is not lost.
        pdfPageChanged(mPdfViewPager.getCurrentItem());
    }

    private void pdfPageChanged(int page) {
        // Skipped on the very first call, when no page is being timed yet.
        if (lastPage > 0){
            // Counts whole seconds, truncated: 2999 ms gives 2 and is not reported, while 3000 ms
            // gives 3 and is.
            final long time = (System.currentTimeMillis() - lastPageTime) / 1000;
            if (time > 2) {
                // Copied into a local because the lambdas run later, after the field below has
                // moved on to the new page.
                final int lastPage = this.lastPage;
                $.task().builder(this)
                        .load(() -> $.service3.updateDocumentPaging(mResId, lastPage, mPackId, time))
                        .exception(e -> {
                            Logger.t(TAG).d(String.format(Locale.CHINA,"更新文档阅读记录失败[page=%d time=%d]:%s"
                                    ,lastPage,time,e.getMessage()));
                            // On failure the same page, pack and seconds are handed to putDocument
                            // instead of being dropped.
                            $.queue.putDocument(mResId,mPackId,lastPage,(int) time);
                        }).loadSuccess(list -> {
                            Logger.t(TAG).d(String.format(Locale.CHINA,"更新文档阅读记录成功[page=%d time=%d]"
                                    ,lastPage,time));
                            postEvent(new LoadDocumentDirsEvent(list));
                }).post();
            }
        }
        // Stored one-based: pager position 0 becomes page 1, which also makes the lastPage > 0
        // check pass from then on.
        lastPage = page + 1;
        lastPageTime = System.currentTimeMillis();
    }

    @Override
    protected void loadPdfFile(String filePath) {
        super.loadPdfFile(filePath);
        // Starts timing the first page of the newly loaded file. If a page of an earlier file was
        // still being timed, it is reported first.
        pdfPageChanged(0);
        // Once isShowDialog is set, later loads skip the reading notice.
        if (!isShowDialog){
            isShowDialog = true;
            $.dialog(this).showKeyDialog("DetailDocumentBaseFragment.dialog","阅读说明","每一页需要停留两秒以上的时间才能标记为已读哦~");
        }
    }

    /**
     * The order of the constants fixes both the pager page order and the mapping from radio id to
     * position. A new tab therefore needs its constant here and its radio button in the layout.
     */
    private enum  DetailTab{
        question(R.id.fdd_question, DetailDocumentChildQuestionFragment.class),
        comment(R.id.fdd_comment, DetailVideoChildCommentFragment.class),
        directory(R.id.fdd_directory, DetailDocumentChildDirectoryFragment.class),
        notes(R.id.fdd_notes, DetailDocumentChildNotesFragment.class);

        public final int radioId;
        public final Class<? extends Fragment> fragmentClass;

        DetailTab(int radioId, Class<? extends Fragment> fragmentClass){
            this.radioId = radioId;
            this.fragmentClass = fragmentClass;
        }

        /**
         * Builds the fragment class array in ordinal order for the pager adapter. The raw Class
         * array is returned under the generic type.
         */
        public static Class<? extends Fragment>[] fragments(){
            DetailTab[] tabs = DetailTab.values();
            Class[] classes = new Class[tabs.length];
            for (int i = 0; i < tabs.length; i++) {
                classes[i] = tabs[i].fragmentClass;
            }
            return classes;
        }
    }

    @BindCheckedChangeGroup(R.id.fdd_radio_group)
    public void onCheckedChanged(RadioGroup radioGroup,int checkIds){
        // Searches the tabs one by one for the tab whose radio id was checked; an id that matches
        // no tab does nothing.
        for (int i = 0; i < DetailTab.values().length; i++) {
            if(DetailTab.values()[i].radioId == checkIds) {
                mViewPager.setCurrentItem(i,true);
                // While the page title is showing, the app bar is collapsed with animation after
                // allowOnce is called.
                if (!mIsShowChildren){
                    mAppBarLayout.allowOnce();
                    mAppBarLayout.setExpanded(false,true);
                }
                break;
            }
        }
    }

    private void onBindResourceDetailPager(int position) {
        mCurrentChild = position;
        updateInputBar(position);
    }

    private void updateInputBar(int position) {
        if (mIsShowChildren) {
            // A tab whose fragment is not a ResourceDetailPager leaves the bar as it was.
            Fragment fragment = mAdapter.getItem(position);
            if (fragment instanceof ResourceDetailPager) {
                $(R.id.bottomInputBar).visible(((ResourceDetailPager)fragment).needInputBar());
                // The click handler is replaced on each call, so it always targets the fragment of
                // the current tab.
                $(R.id.bottomInputBar).clicked(view -> ((ResourceDetailPager)fragment).showInputBar());
            }
        }else{
            $(R.id.bottomInputBar).gone();
        }
    }

    @Override
    protected void showMainTitle() {
        super.showMainTitle();
        // The flag is set before updateInputBar because that method reads it.
        mIsShowChildren = true;
        updateInputBar(mCurrentChild);
    }

    @Override
    protected void showPageTitle() {
        super.showPageTitle();
        mIsShowChildren = false;
        updateInputBar(mCurrentChild);
    }

    @Override
    public ResourceStudy onTaskLoading() throws Exception {
        // ServicePage.from turns Page(50, 0) into the request's paging arguments.
        final Page page = new Page(50, 0);
        // Runs as the background load: the executed response goes through requireBody, and the
        // body's parser() yields the ResourceStudy.
        return $.requireBody($.service3.getResDetailDocument(mResId,mPackId,mGroupId,ServicePage.from(page)).execute())
                        .parser();
    }

    @Override
    public void onTaskLoaded(ResourceStudy data) {
        super.onTaskLoaded(data);
        // 隐藏作者信息
        $(R.id.fdd_author).gone();

        // 练题数量
        if (data.ExerCount > 0) {
            // Shows Count over ExerCount, for example 3/10. A click opens ExampleFrameFragment
            // with the resource Id and EXTRA_MAIN set to 2.
            $(R.id.fdd_exam_count).html("习题<br/><font color='#%s'>%d/%d</font>",
                    com.andframe.R.color.colorPrimary,data.Count,data.ExerCount)
                    .clicked(view -> startFragment(ExampleFrameFragment.class,
                            "EXTRA_DATA",data.Id,
                            "EXTRA_MAIN",2));
        }else{
            // With no exercises, the plain count is shown and any earlier click handler is cleared
            // with null.
            $(R.id.fdd_exam_count).text("习题\n%d",data.ExerCount)
                    .clicked(null);
        }

        // 附件数量
        if (data.hasAttaches()){
            // A click opens a bottom sheet with data.attaches(). With no attachments, the count is
            // shown as plain text and the click is cleared.
            $(R.id.fdd_attach_count).html("附件<br/><font color='#%s'>%d</font>",
                    com.andframe.R.color.colorPrimary,data.countAttach())
                    .clicked(view -> BottomSheetDialogActivity.start(this,
                            BottomAttachmentFragment.class,
                            "EXTRA_DATA",data.attaches()));
        }else{
            $(R.id.fdd_attach_count).text("附件\n%d",data.countAttach())
                    .clicked(null);
        }

    }
}
