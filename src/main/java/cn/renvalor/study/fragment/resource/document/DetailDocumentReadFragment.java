/*
 * Reads a document resource inside a detail page. A tab pager of question, comment, directory and
 * notes children is kept in step with a radio group, and the time spent on each page is reported
 * to the server. The DetailTab order fixes both the pager index and the radio each index maps to,
 * so the page listener and onCheckedChanged translate between them by position. A second listener
 * on the PDF pager feeds pdfPageChanged, which times each page with lastPage and lastPageTime and
 * uploads the previous page's stay; loadPdfFile and onDestroy also call it to open and close
 * timing. showMainTitle and showPageTitle flip mIsShowChildren, which decides whether the bottom
 * input bar may appear.
 */
package cn.renvalor.study.fragment.resource.document;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.RadioGroup;

import cn.renvalor.study.$;
import cn.renvalor.study.activity.BottomSheetDialogActivity;
import cn.renvalor.study.api.ResourceDetailPager;
import cn.renvalor.study.app.R;
import cn.renvalor.study.event.LoadDocumentDirsEvent;
import cn.renvalor.study.fragment.bottom.BottomAttachmentFragment;
import cn.renvalor.study.fragment.example.ExampleFrameFragment;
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
public class DetailDocumentReadFragment extends DetailDocumentBaseFragment<ResourceStudy> {

    private static final String TAG = "DocumentRead";

    @BindView
    private ViewPager mViewPager;
    private int mCurrentChild = 0;
    private boolean mIsShowChildren = false;
    private AfPagerFragmentAdapter mAdapter;

    /**
     * Each constant pairs a radio button id with the child fragment class shown at that constant's
     * ordinal in the pager, so reordering constants changes both the page order and which radio
     * selects which page.
     */
    private enum DetailTab{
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
         * Builds the adapter's class array in declaration order through a raw Class array, because
         * a generic array cannot be created directly; the final cast is unchecked.
         */
        public static Class<? extends Fragment>[] fragments(){
            DetailTab[] tabs = DetailTab.values();
            Class[] classes = new Class[tabs.length];
            for (int i = 0; i < tabs.length; i++) {
                classes[i] = tabs[i].fragmentClass;
            }
            return (Class<? extends Fragment>[]) classes;
        }
    }

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        // The adapter is kept in mAdapter so updateInputBar can ask it for the fragment at the
        // current position.
        mViewPager.setAdapter(mAdapter = new AfPagerFragmentAdapter(getChildFragmentManager(), DetailTab.fragments()));
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                onBindResourceDetailPager(position);
                // Guards the lookup against a page index past the enum, then checks the matching
                // radio so the radio group follows swipes.
                if (position < DetailTab.values().length ){
                    DetailTab checked = DetailTab.values()[position];
                    $(checked.radioId).checked(true);
                }
            }
        });

        // 记录文档阅读指标
        mPdfViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Each newly selected PDF page closes timing for the previous page and starts it
                // for this one.
                pdfPageChanged(position);
            }
        });

        // Records the pager's starting item and binds the input bar for it directly, rather than
        // waiting for a page change.
        onBindResourceDetailPager(mCurrentChild = mViewPager.getCurrentItem());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Flushes the page still open at teardown, so its time is reported like any other page
        // change.
        pdfPageChanged(mPdfViewPager.getCurrentItem());
    }

    // 更新文档阅读指标
    private int lastPage = -1;
    private long lastPageTime = 0;
    /**
     * Reports the page that was being timed, then starts timing the new one. A report is sent only
     * if a page was already being timed and the stay, truncated to whole seconds, exceeds 2.
     * lastPage starts at -1, and any real page stores page + 1, which is at least 1. For example,
     * 2999 ms gives 2 and is dropped, while 3000 ms gives 3 and is posted.
     */
    private void pdfPageChanged(int page){
        if (lastPage > 0) {
            long seconds = (System.currentTimeMillis() - lastPageTime) / 1000;
            if (seconds > 2) {
                // Copies lastPage because the field is overwritten with the new page right after
                // the task is posted, before the lambdas run.
                final int cacheLastPage = lastPage;
                $.task().builder(this)
                        .load(()->$.service3.updateDocumentPaging(mResId, cacheLastPage, mPackId, seconds))
                        .exception((e)->{
                            Logger.t(TAG).d(String.format(Locale.CHINA, "更新文档阅读记录失败[page=%d time=%d]:%s", cacheLastPage, seconds, e.getMessage()));
                            // On failure the same page and seconds are handed to the local queue,
                            // so the record is kept rather than dropped.
                            $.queue.putDocument(mResId, mPackId, cacheLastPage, (int)seconds);
                        })
                        .loadSuccess((notices)->{
                            Logger.t(TAG).d(String.format(Locale.CHINA, "更新文档阅读记录成功[page=%d time=%d]", cacheLastPage, seconds));
                            // A successful update returns notices, which are broadcast in a
                            // LoadDocumentDirsEvent.
                            postEvent(new LoadDocumentDirsEvent(notices));
                        })
                        .post();
            }
        }
        lastPage = page + 1;
        lastPageTime = System.currentTimeMillis();
    }

    private boolean isShowDialog = false;
    @Override
    protected void loadPdfFile(String path) {
        super.loadPdfFile(path);
        // Starts timing at page 0 whenever a file loads; if an earlier page was being timed, its
        // stay is reported first.
        this.pdfPageChanged(0);
        // isShowDialog limits the reading-rule dialog to at most once per fragment instance.
        if (!isShowDialog) {
            isShowDialog = true;
            $.dialog(this).showKeyDialog("DetailDocumentBaseFragment.dialog", "阅读说明", "每一页需要停留两秒以上的时间才能标记为已读哦~");
        }
    }

    /**
     * Maps the checked radio id back to its tab index and switches the pager with animation; an id
     * that matches no tab is ignored. While the child tabs are not shown, the app bar is also
     * collapsed.
     */
    @BindCheckedChangeGroup(R.id.fdd_radios)
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        for(int i = 0; i < DetailTab.values().length; i++) {
            DetailTab category = DetailTab.values()[i];
            if (category.radioId == checkedId) {
                mViewPager.setCurrentItem(i, true);
                // 展开 Title
                if (!mIsShowChildren) {
                    mAppBarLayout.allowOnce();
                    mAppBarLayout.setExpanded(false, true);
                }
                return;
            }
        }
    }

    private void onBindResourceDetailPager(int position) {
        mCurrentChild = position;
        updateInputBar(position);
    }

    private void updateInputBar(int position) {
        // The bar is shown only while child tabs are visible, and then only if the current child
        // is a ResourceDetailPager that asks for it. Its click is rebound each time to that
        // child's showInputBar. A child of any other type leaves the bar as it was.
        if (mIsShowChildren) {
            Fragment fragment = mAdapter.getItem(position);
            if (fragment instanceof ResourceDetailPager) {
                ResourceDetailPager pager = (ResourceDetailPager)fragment;
                $(R.id.bottomInputBar).visible(pager.needInputBar());
                $(R.id.bottomInputBar).clicked(v->pager.showInputBar());
            }
        }
        else {
            $(R.id.bottomInputBar).gone();
        }
    }

    @Override
    protected void showMainTitle() {
        super.showMainTitle();
        // Marks the child tabs as visible and reevaluates the bar for the current child;
        // showPageTitle does the reverse.
        mIsShowChildren = true;
        updateInputBar(mCurrentChild);
    }

    @Override
    protected void showPageTitle() {
        super.showPageTitle();
        mIsShowChildren = false;
        updateInputBar(mCurrentChild);
    }

    @InjectExtra(value = "EXTRA_PACK", necessary = false)
    private String mPackId;

    @InjectExtra(value = "EXTRA_GROUP", necessary = false)
    private String mGroupId;

    @Override
    public ResourceStudy onTaskLoading() throws Exception {
        // Loads the document detail with the pack and group extras, which may be null because both
        // are optional, and a fixed Page(50, 0).
        return $.requireBody($.service3.getResDetailDocument(mResId, mPackId, mGroupId
                , ServicePage.from(new Page(50, 0))).execute()).parser();
    }

    @Override
    public void onTaskLoaded(ResourceStudy data) {
        super.onTaskLoaded(data);
        $(R.id.fdd_author).gone();
        // When exercises exist, the counter shows Count over ExerCount as HTML and opens the
        // exercise fragment for this resource on tap; otherwise it shows plain text and its click
        // handler is cleared.
        if (data.ExerCount > 0) {
            String format = "习题<br/><font color='#%s'>%d/%d</font>";
            $(R.id.fdd_exam_count)
                    .html(format, com.andframe.R.color.colorPrimary, data.Count, data.ExerCount)
                    .clicked(v->{
                        startFragment(ExampleFrameFragment.class, "EXTRA_DATA", data.Id, "EXTRA_MAIN", 2);
                    });
        }
        else {
            $(R.id.fdd_exam_count)
                    .text("习题\n%d", data.ExerCount)
                    .clicked(null);
        }
        // attachs
        if (data.hasAttaches()) {
            // Attachments follow the same pattern: an HTML count that opens a bottom sheet with
            // the attachment list, or plain text with no click.
            String format = "附件<br/><font color='#%s'>%d</font>";
            $(R.id.fdd_attach_count)
                    .html(format, com.andframe.R.color.colorPrimary, data.countAttach())
                    .clicked(v->{
                        BottomSheetDialogActivity.start(this, BottomAttachmentFragment.class, "EXTRA_DATA", data.attaches());
                    });
        }
        else {
            $(R.id.fdd_attach_count)
                    .text("附件\n%d", data.countAttach())
                    .clicked(null);
        }
    }
}
