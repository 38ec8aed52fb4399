/*
 * Browses the device's folders starting from the external storage root, or from the app cache
 * directory when storage is not mounted, and shows each folder's contents in a multi-choice list.
 * Each visited directory is a NodeFile that caches its sorted children, its parent and its first
 * visible row, so going back or home redisplays a folder without listing it again. Clicking a
 * folder pushes its name onto the FilePathView breadcrumb and descends into it. The breadcrumb's
 * home and back callbacks move mCurrentFile up the parent chain. onTaskLoadList always lists
 * mCurrentFile, so mCurrentFile must point at the folder to show before any refresh.
 */
package cn.renvalor.study.activity;

import android.content.Context;
import android.content.res.Resources;
import android.os.Environment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.format.Formatter;
import android.view.View;

import cn.renvalor.study.app.R;
import cn.renvalor.study.widget.FilePathView;

import com.andframe.$;
import com.andframe.annotation.inject.Inject;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.pager.items.ItemsSinglePage;
import com.andframe.annotation.pager.status.StatusContentViewId;
import com.andframe.annotation.pager.status.StatusEmpty;
import com.andframe.annotation.view.BindView;
import com.andframe.api.Paging;
import com.andframe.api.adapter.ItemsViewerAdapter;
import com.andframe.application.AfApp;
import com.andframe.widget.multichoice.AfMultiChoiceAdapter;
import com.andframe.widget.multichoice.AfMultiChoiceItemViewer;
import com.andframe.widget.multichoice.AfMultiChoiceNormalityAdapter;
import com.valnora.activity.ApItemsActivity;
import com.valnora.annotation.statusbar.StatusBarPaddingType;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@BindLayout(R.layout.activity_select_file)
@ItemsSinglePage
@StatusContentViewId(R.id.asf_content)
@StatusEmpty(message = "目录为空，点击刷新")
@StatusBarPaddingType(Toolbar.class)
public class SelectFileActivity extends ApItemsActivity<File> implements FilePathView.IFilePathListener {
    @Inject
    protected Resources mResources;

    @BindView
    protected FilePathView mFilePathView;
    @BindView
    protected RecyclerView mRecyclerView;
    protected AfMultiChoiceAdapter<File> mAdapter;
    protected NodeFile mTopFile = new NodeFile();
    /**
     * Starts at the root node. doBrowseFile and onGoBack move it, and every load reads it.
     */
    protected NodeFile mCurrentFile = mTopFile;

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        mFilePathView.setHomeName("存储卡");
        mFilePathView.setListener(this);
        // The breadcrumb is hidden at the root and shown once the user first descends.
        mFilePathView.setVisibility(View.GONE);
    }

    @Override
    public List<File> onTaskLoadList(Paging paging) throws Exception {
        File[] listed = mCurrentFile.listFiles();
        // listFiles gives null when the path is not a readable directory, so an empty array is
        // used instead. The fixed-size list from Arrays.asList still allows the sort and the set
        // call in doBrowseFile.
        List<File> files = Arrays.asList(listed == null ? new File[0] : listed);

        // Folders come before files, and each group is ordered by case-sensitive name. For
        // example, [b.txt, docs, a.txt] becomes [docs, a.txt, b.txt], and "Zip" sorts before
        // "apple".
        Collections.sort(files, (file1, file2) -> {
            //是否同为文件 or 目录
            if (file1.isDirectory() == file2.isDirectory()) {
                return file1.getName().compareTo(file2.getName());
            } else {
                if (file1.isDirectory()) {
                    return -1;
                }
                return 1;
            }
        });
        // Cached on the node so a later visit can skip listing. doBrowseFile(int) also looks rows
        // up in this list by adapter position.
        mCurrentFile.files = files;
        return files;
    }

    @Override
    public ItemsViewerAdapter<File> newAdapter(Context context, List<File> files) {
        return mAdapter = new AfMultiChoiceNormalityAdapter<File>() {

            @Override
            protected AfMultiChoiceItemViewer<File> newMultiChoiceItem(int viewType) {
                return new AfMultiChoiceItemViewer<File>(R.layout.activity_select_file_item) {
                    @Override
                    protected boolean onBinding(File file, int position, SelectStatus status) {
                        $(R.id.asfi_title).text(file.getName());
                        if (file.isDirectory()) {//目录
                            $(R.id.asfi_description, R.id.asfi_more).gone();
                            $(R.id.asfi_avatar).image(R.mipmap.icon_folder);
                        } else {//文件
                            $(R.id.asfi_description).visible().text(Formatter.formatFileSize(getContext(), file.length()));
                            if (file.getName().indexOf('.') > 0) {
                                String ext = file.getName().substring(file.getName().lastIndexOf('.') + 1);
                                String reso = getContext().getPackageName() + ":mipmap/icon_file_" + ext.toLowerCase();
                                int iconId = mResources.getIdentifier(reso, null, null);
                                if (iconId > 0) {
                                    $(R.id.asfi_avatar).image(iconId);
                                } else {
                                    $(R.id.asfi_avatar).image(R.mipmap.icon_file);
                                }
                            } else {
                                $(R.id.asfi_avatar).image(R.mipmap.icon_file);
                            }
                            $(R.id.asfi_more).visible().image(status == SelectStatus.SELECTED ? R.mipmap.icon_list_selected : R.mipmap.icon_list_unselect);
                        }
                        return true;
                    }
                };
            }
        };
    }

    @Override
    public void onItemClick(File file, int position) {
        // Relies on the adapter and mCurrentFile.files holding the same order, because
        // doBrowseFile looks the clicked row up in mCurrentFile.files.
        if (mAdapter.get(position).isDirectory()) {
            doBrowseFile(position);
        } else {
            super.onItemClick(file, position);
        }
    }

    private void doBrowseFile(int position) {
        File file = mCurrentFile.files.get(position);
        mFilePathView.pushPath(file.getName());
        mFilePathView.setVisibility(View.VISIBLE);
        if (mRecyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
            // Saves the scroll position on the folder being left, so returning to it later scrolls
            // back to the same place.
            mCurrentFile.index = layoutManager.findFirstVisibleItemPosition();
        }
        if (file instanceof NodeFile) {
            doBrowseFile((NodeFile) file);
        } else {
            NodeFile nodeFile = new NodeFile(file.getAbsolutePath());
            // Replacing the plain File in the parent's cached list means that clicking the same
            // row again finds a NodeFile and reuses its cached children.
            mCurrentFile.files.set(position, nodeFile);
            nodeFile.parent = mCurrentFile;
            doBrowseFile(nodeFile);
        }
    }

    private void doBrowseFile(NodeFile node) {
        mCurrentFile = node;
        // A folder with cached, non-empty children is shown at once. An empty or never-loaded
        // folder resets its scroll index and is listed again through a refresh.
        if (mCurrentFile.files != null && !mCurrentFile.files.isEmpty()) {
            mAdapter.set(mCurrentFile.files);
            showContent();
            // Posted so that the scroll runs after the adapter has taken the new items.
            $.dispatch(() -> mRecyclerView.scrollToPosition(mCurrentFile.index));
        } else {
            mCurrentFile.index = 0;
            showProgress();
            onRefresh();
        }
        if (mCurrentFile == mTopFile) {
            mFilePathView.setVisibility(View.GONE);
        }
    }

    public static class NodeFile extends File {

        /**
         * transient keeps these fields out of File's serialized form.
         */
        public transient List<File> files;
        public transient NodeFile parent;
        public transient int index = 0;

        public NodeFile() {
            super(getTopFilePath());
        }

        public NodeFile(String path) {
            super(path);
        }

        public static String getTopFilePath() {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                return Environment.getExternalStorageDirectory().getPath();
            } else {
                // Fallback root used when external storage is not mounted.
                return AfApp.get().getCacheDir().getPath();
            }
        }
    }

    @Override
    public boolean onGoHome(FilePathView view) {
        doBrowseFile(mTopFile);
        return true;
    }

    @Override
    public boolean onGoBack(FilePathView view, int index) {
        // index is the number of levels to climb: from top→a→b→c, an index of 2 lands on a.
        // Climbing stops at the root if index exceeds the depth. An index of 0 or less changes
        // nothing but still reports the event as handled.
        if (index > 0) {
            while (index > 0 && mCurrentFile != mTopFile) {
                mCurrentFile = mCurrentFile.parent;
                index--;
            }
            doBrowseFile(mCurrentFile);
            return true;
        } else {
            return true;
        }
    }

    @Override
    public boolean onGoCurrent(FilePathView view) {
        // Returning false leaves a tap on the current crumb unhandled here.
        return false;
    }
}
