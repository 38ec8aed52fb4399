/*
 * Shows a PDF outline as an expandable tree and returns a chosen leaf bookmark to the caller. The
 * page is started by class alone, so select passes the list and callback through static fields
 * first. onTaskLoadList returns that list, and the tree adapter finds children through
 * getChildren. Tapping a bookmark with children toggles it; tapping a leaf calls back and closes
 * the page. The callback is cleared on destroy, and a page created without one closes at once.
 */
package cn.renvalor.study.fragment.resource.document;

import android.content.Context;
import android.support.v7.widget.Toolbar;

import com.andframe.api.Paging;
import com.andframe.api.adapter.ItemsViewerAdapter;
import com.andframe.api.pager.Pager;
import com.andframe.widget.multichoice.AfMultiChoiceItemViewer;
import com.andframe.widget.treeview.AfTreeEstablisher;
import com.andframe.widget.treeview.AfTreeViewAdapter;
import com.andframe.widget.treeview.AfTreeViewItemViewer;
import com.valnora.R;
import com.valnora.annotation.BindTitle;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.valnora.fragment.common.ApItemsCommonFragment;
import com.valnora.impl.ApItemsCommonHelper;
import com.shockwave.pdfium.PdfDocument;

import java.util.List;

@BindTitle(title = "目录结构")
@StatusBarPaddingType(Toolbar.class)
public class DetailDocumentBookmarksFragment extends ApItemsCommonFragment<PdfDocument.Bookmark> {

    private AfTreeViewAdapter<PdfDocument.Bookmark> mTreeAdapter;
    /**
     * Static, so each select call replaces the list and listener from the one before.
     */
    private static List<PdfDocument.Bookmark> mBookmarks;
    private static SelectedListener mListener;

    public static void select(Pager pager, List<PdfDocument.Bookmark> bookmarks, SelectedListener listener) {
        mBookmarks = bookmarks;
        mListener = listener;
        pager.startFragment(DetailDocumentBookmarksFragment.class);
    }

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        // A page created without a pending select has no one to report to, so it closes.
        if (mListener == null) {
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the listener is cleared; the static list stays until the next select.
        mListener = null;
    }

    @Override
    public List<PdfDocument.Bookmark> onTaskLoadList(Paging paging) throws Exception {
        // Returns the list handed to select, as it is.
        return mBookmarks;
    }

    @Override
    public ItemsViewerAdapter<PdfDocument.Bookmark> newAdapter(Context context, List<PdfDocument.Bookmark> list) {
        // Tree rows use newItemViewer below, so tree and flat rows share one binding.
        return mTreeAdapter = new AfTreeViewAdapter<PdfDocument.Bookmark>(list, new AfTreeEstablisher<>(PdfDocument.Bookmark::getChildren), true) {
            @Override
            protected AfTreeViewItemViewer<PdfDocument.Bookmark> newTreeViewItem(int viewType) {
                return DetailDocumentBookmarksFragment.this.newItemViewer(viewType);
            }
        };
    }

    @Override
    public ApItemsCommonHelper.ApCommonItemViewer<PdfDocument.Bookmark> newItemViewer(int position) {
        return new ApItemsCommonHelper.ApCommonItemViewer<PdfDocument.Bookmark>() {
            @Override
            protected boolean onBinding(PdfDocument.Bookmark bookmark, int position, int level, boolean isExpand, AfMultiChoiceItemViewer.SelectStatus status) {
                $(R.id.acl_title).text(bookmark.getTitle());
                if(bookmark.getChildren() != null && bookmark.getChildren().size() >0){
                    if(isExpand){
                        $(R.id.acl_title_vice).text("点击关闭%d项子书签",bookmark.getChildren().size());
                    }else{
                        $(R.id.acl_title_vice).text("点击展开%d项子书签",bookmark.getChildren().size());
                    }
                }else{
                    $(R.id.acl_title_vice).text("点击跳转到%d页",bookmark.getPageIdx()+1);
                }
                return false;
            }
        };
    }

    @Override
    public void onItemClick(PdfDocument.Bookmark data, int position) {
        if(data.getChildren() == null || data.getChildren().size()==0) {
            if (mListener != null) {
                mListener.onBookmarkSelected(data);
                finish();
            }
        }else {
            // A parent bookmark is expanded or collapsed by the tree adapter at that row.
            mTreeAdapter.onItemClick(position);
        }
    }

    public interface SelectedListener {
        void onBookmarkSelected(PdfDocument.Bookmark bookmark);
    }
}
