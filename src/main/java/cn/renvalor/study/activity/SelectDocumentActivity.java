/*
 * Lists PDF and office documents found through the media store and lets the user pick several of
 * them. The picked files are returned as absolute paths under RESULT_KEY and, when a callback was
 * registered through select, also passed to it as File objects. A CursorLoader queries files whose
 * path ends in one of FILE_EXTS. onLoadFinished keeps the rows that still exist as regular files
 * in mFiles and asks for a refresh. The items page then gets its list from onTaskLoadList, which
 * waits for mFiles to fill, and the multi-choice adapter tracks which rows are selected.
 */
package cn.renvalor.study.activity;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.format.Formatter;
import android.view.Gravity;

import com.andframe.$;
import com.andframe.annotation.inject.Inject;
import com.andframe.annotation.pager.items.ItemsSinglePage;
import com.andframe.annotation.pager.status.StatusEmpty;
import com.andframe.annotation.view.BindView;
import com.andframe.api.Paging;
import com.andframe.api.adapter.ItemsViewerAdapter;
import com.andframe.api.pager.Pager;
import com.andframe.widget.multichoice.AfMultiChoiceAdapter;
import com.andframe.widget.multichoice.AfMultiChoiceItemViewer;
import com.andframe.widget.multichoice.AfMultiChoiceNormalityAdapter;
import com.valnora.activity.ApItemsCommonActivity;
import com.valnora.annotation.BindTitle;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.lib.umeng.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@ItemsSinglePage
@StatusEmpty(message = "目录为空，点击刷新")
@BindTitle(title ="选择文件")
@StatusBarPaddingType(Toolbar.class)
public class SelectDocumentActivity extends ApItemsCommonActivity<File> implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Each entry becomes one path-suffix test in the loader's selection. The order only sets the
     * order of the OR terms.
     */
    public static final String[] FILE_EXTS = {".pdf", ".doc", ".xls", ".ppt", ".docx", ".xlsx", ".pptx"};
    protected String[] PROJECTION_BUCKET = {
            MediaStore.Files.FileColumns._ID,
            MediaStore.Files.FileColumns.MIME_TYPE,
            MediaStore.Files.FileColumns.SIZE,
            MediaStore.Files.FileColumns.DATE_ADDED,
            MediaStore.Files.FileColumns.DATE_MODIFIED,
            MediaStore.Files.FileColumns.DATA,
            MediaStore.Files.FileColumns.TITLE};

    @Inject
    protected Resources mResources;
    @BindView
    protected RecyclerView mRecyclerView;

    protected AfMultiChoiceAdapter<File> mAdapter;

    public interface SelectDocumentListener {
        void onSelect(List<File> files);
    }

    /**
     * Static so the caller's callback survives the activity start. Only one can be registered at a
     * time, and onDestroy clears it.
     */
    public static SelectDocumentListener listener;
    public static void select(Pager pager, SelectDocumentListener callback) {
        listener = callback;
        pager.startPager(SelectDocumentActivity.class);
    }

    private List<File> mFiles = new ArrayList<>();
    public static final String RESULT_KEY = "Documents";

    @Override
    public void onViewCreated() {
        super.onViewCreated();

        $(R.id.toolbar_title).layoutGravity(Gravity.START);

        // Uses loader id 0 with this class as callbacks. Results arrive in onLoadFinished, which
        // triggers the list refresh.
        getSupportLoaderManager().initLoader(0, null, this);
        setToolbarActionTxt("选择", view -> {
            List<File> select = mAdapter.peekSelectedItems();
            // An empty selection only shows a toast and keeps the screen open.
            if (select.size() == 0) {
                makeToastShort("请先选择文件");
            } else {
                if (listener != null) {
                    listener.onSelect(select);
                }
                // Both channels are used: the callback receives File objects, and the result extra
                // receives their absolute path strings.
                setResultOk(RESULT_KEY, $.query(select).map(File::getAbsolutePath).toList());
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the static field keeps a later launch from calling a callback that was
        // registered for this one.
        listener = null;
    }

    @Override
    public List<File> onTaskLoadList(Paging paging) throws Exception {
        // Wait up to about five seconds for the loader to deliver files
        long time = System.currentTimeMillis();
        // Each pass sleeps one second and only then checks the elapsed time. An empty result
        // therefore gives up after roughly five to six seconds and returns the empty list. The
        // calling thread is blocked the whole time.
        while (mFiles == null || mFiles.size() == 0) {
            Thread.sleep(1000);
            if (System.currentTimeMillis() - time > 5000) break;
        }
        return mFiles;
    }

    @Override
    public ItemsViewerAdapter<File> newAdapter(Context context, List<File> files) {
        return mAdapter = new AfMultiChoiceNormalityAdapter<File>() {

            @Override
            protected AfMultiChoiceItemViewer<File> newMultiChoiceItem(int viewType) {
                return new AfMultiChoiceItemViewer<File>(cn.renvalor.study.app.R.layout.activity_select_file_item) {
                    @Override
                    protected boolean onBinding(File file, int position, SelectStatus status) {
                        $(cn.renvalor.study.app.R.id.asfi_title).text(file.getName());
                        // Directories never reach this list, because onLoadFinished keeps only
                        // regular files, but the binder still handles them.
                        if (file.isDirectory()) {//目录
                            $(cn.renvalor.study.app.R.id.asfi_description, cn.renvalor.study.app.R.id.asfi_more).gone();
                            $(cn.renvalor.study.app.R.id.asfi_avatar).image(cn.renvalor.study.app.R.mipmap.icon_folder);
                        } else {//文件
                            $(cn.renvalor.study.app.R.id.asfi_description).visible().text(Formatter.formatFileSize(getContext(), file.length()));
                            // The test indexOf > 0 skips names with no dot and names that start
                            // with one. For "Report.PDF" the extension is "PDF", which gives
                            // "<package>:mipmap/icon_file_pdf". When getIdentifier returns 0, the
                            // generic file icon is used.
                            if (file.getName().indexOf('.') > 0) {
                                String ext = file.getName().substring(file.getName().lastIndexOf('.') + 1);
                                String reso = getContext().getPackageName() + ":mipmap/icon_file_" + ext.toLowerCase();
                                int iconId = mResources.getIdentifier(reso, null, null);
                                if (iconId > 0) {
                                    $(cn.renvalor.study.app.R.id.asfi_avatar).image(iconId);
                                } else {
                                    $(cn.renvalor.study.app.R.id.asfi_avatar).image(cn.renvalor.study.app.R.mipmap.icon_file);
                                }
                            } else {
                                $(cn.renvalor.study.app.R.id.asfi_avatar).image(cn.renvalor.study.app.R.mipmap.icon_file);
                            }
                            $(cn.renvalor.study.app.R.id.asfi_more).visible().image(status == SelectStatus.SELECTED ? cn.renvalor.study.app.R.mipmap.icon_list_selected : cn.renvalor.study.app.R.mipmap.icon_list_unselect);
                        }
                        return true;
                    }
                };
            }
        };
    }

    @Override
    public void onItemClick(File file, int position) {
        // Clicks are handed to the multi-choice adapter, which owns the selection state that
        // peekSelectedItems reads.
        mAdapter.onItemClick(position);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // Builds one LIKE test per extension, with %% yielding a literal %, for example "_data
        // LIKE '%.pdf'", and joins them with " or ". The parentheses added below keep the OR group
        // whole.
        String sql = $.query(FILE_EXTS).map(s -> String.format("%s LIKE '%%%s'", MediaStore.Files.FileColumns.DATA, s)).join(" or ");
        Uri contentUri = MediaStore.Files.getContentUri("external");
        String SELECTION = "(" + sql + ")";
        // Newest additions come first.
        String ORDER_BY = MediaStore.Files.FileColumns.DATE_ADDED + " DESC";
        return new CursorLoader(this,
                contentUri, PROJECTION_BUCKET, SELECTION, null, ORDER_BY);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        List<File> links = new ArrayList<>();
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                int pathIndex = cursor
                        .getColumnIndex(MediaStore.Files.FileColumns.DATA);
                String path = cursor.getString(pathIndex);
                File file = new File(path);
                // Rows whose path no longer points to an existing regular file are dropped.
                if (file.isFile()) {
                    links.add(file);
                }
            } while (cursor.moveToNext());
        }
        mFiles = links;
        // mFiles is replaced rather than appended to, so a reloaded cursor yields a fresh list.
        // onRefresh then reloads the page from it.
        onRefresh();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {

    }

}
