/*
 * A horizontal RecyclerView that collects up to maxImage attachment paths behind a fixed add tile
 * at position 0. Tapping that tile runs selectImage, which opens the Matisse image picker directly
 * or offers a dialog with image, file and link options. Picked files are added in the
 * SelectDocumentActivity callback. Picked images arrive only when the host forwards its result to
 * onActivityResult. Both paths append, trim the list to maxImage and refresh the adapter. getPager
 * finds the host page for dialogs, toasts and the picker, and getFiles and getImages split stored
 * paths by extension against SelectDocumentActivity.FILE_EXTS.
 */
package cn.renvalor.study.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;

import cn.renvalor.study.activity.SelectDocumentActivity;
import cn.renvalor.study.app.App;

import com.andframe.$;
import com.andframe.activity.AfFragmentActivity;
import com.andframe.adapter.AfListAdapter;
import com.andframe.adapter.itemviewer.AfItemViewer;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.api.adapter.ItemViewer;
import com.andframe.api.pager.Pager;
import com.andframe.api.viewer.ItemsViewer;
import com.andframe.impl.viewer.ItemsRecyclerViewWrapper;
import com.valnora.api.ApPager;
import com.valnora.impl.ApCommonBarBinder;
import com.lib.umeng.R;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SelectImagesView extends RecyclerView implements AdapterView.OnItemClickListener {

    /**
     * Passed to forResult and matched in onActivityResult, so the host has to forward its activity
     * result for images to be added.
     */
    private static final int REQUEST_IMAGE = 100;

    /**
     * Cap on stored entries, not counting the add tile; selectImage refuses at this count and both
     * add paths trim back to it.
     */
    private int maxImage = 4;
    /**
     * Set once in onAttachedToWindow from the view tag and read by each item viewer to enlarge its
     * view.
     */
    private boolean mIsLarge = false;
    private boolean mIsShowFile = true;
    private View.OnClickListener mOnLinkSettingClick = null;

    /**
     * Held weakly so this view does not keep the page reachable; getPager falls back to searching
     * when it is unset or cleared.
     */
    private WeakReference<Pager> mPager = null;
    /**
     * Backing list holds only real paths; the adapter shifts positions by one for the add tile.
     */
    private final SelectImagesViewAdapter mAdapter = new SelectImagesViewAdapter();

    public SelectImagesView(Context context) {
        this(context, null);
    }

    public SelectImagesView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SelectImagesView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Concatenating with an empty string turns a null tag into "null" rather than throwing, so
        // only a tag whose text contains "large" switches mode.
        if (("" + getTag()).contains("large")) {
            mIsLarge = true;
        }
        // A new wrapper is built on every attach, wiring this view as item click listener and the
        // shared adapter.
        ItemsViewer<RecyclerView> viewer = new ItemsRecyclerViewWrapper(this);
        viewer.setOnItemClickListener(this);
        viewer.setAdapter(mAdapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only the add tile reacts, so taps on stored entries do nothing here.
        if (position == 0) {
            selectImage();
        }
    }

    public void setShowFile(boolean isShowFile) {
        mIsShowFile = isShowFile;
    }

    public void setLinkSettingClick(View.OnClickListener onLinkSettingClick) {
        mOnLinkSettingClick = onLinkSettingClick;
    }

    public void setMaxImage(int maxImage) {
        this.maxImage = maxImage;
    }

    public List<String> getFiles() {
        List<String> files = new ArrayList<>();
        for (String item : mAdapter) {
            // Both sides are lowercased, so a path ending in ".PDF" matches an extension ".pdf";
            // the break keeps each path from being added twice.
            for (String ext : SelectDocumentActivity.FILE_EXTS) {
                if (item.toLowerCase().endsWith(ext.toLowerCase())) {
                    files.add(item);
                    break;
                }
            }
        }
        return files;
    }

    public List<String> getImages() {
        // Starts from a copy of every entry and removes those with a file extension, keeping the
        // remaining order; remove(Object) drops one equal path per visit, so duplicates are each
        // removed.
        List<String> images = new ArrayList<>(mAdapter);
        for (String item : mAdapter) {
            for (String ext : SelectDocumentActivity.FILE_EXTS) {
                if (item.toLowerCase().endsWith(ext.toLowerCase())) {
                    images.remove(item);
                    break;
                }
            }
        }
        return images;
    }

    public List<String> getImageAndFiles() {
        // A copy, so changing it does not touch the adapter.
        return new ArrayList<>(mAdapter);
    }

    public int getImageCount() {
        return mAdapter.size();
    }

    protected void takeImages() {
        // Remaining free slots, for example 4 allowed with 1 stored gives 3; selectImage has
        // already ensured this is at least 1.
        int maxNum = maxImage - mAdapter.size();
        Pager pager = $.pager().currentPager();
        // The picker opens only when the current pager is an ApPager, and only after its storage
        // permission check passes; otherwise nothing happens.
        if (pager instanceof ApPager) {
            ((ApPager) pager).doStorageWithPermissionCheck(() ->{
                Pager pager1 = getPager();
                Matisse builder;
                // Matisse returns its result to the fragment or activity given here, which is why
                // the host must pass it on to onActivityResult.
                if (pager1 instanceof Fragment) {
                    builder = Matisse.from((Fragment)pager1);
                } else {
                    builder = Matisse.from((Activity)pager1);
                }
                builder.choose(MimeType.ofImage())
                        .countable(true)
                        .capture(true)
                        .captureStrategy(new CaptureStrategy(true, App.app().getPackageName() + ".provider"))
                        .maxSelectable(maxNum)
                        .thumbnailScale(0.85f)
                        .spanCount(3)
                        .theme(R.style.Matisse_Dracula)
                        .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                        .imageEngine(new ApCommonBarBinder.ImageLoaderEngine())
                        .forResult(REQUEST_IMAGE);
            });
        }
    }

    protected void selectImage() {
        // Full: show the limit in a toast and open nothing.
        if (mAdapter.size() >= maxImage) {
            getPager().makeToastShort("暂时只支持添加" + maxImage + "个附件");
            return;
        }
        // With neither the file nor the link option enabled, the dialog is skipped and the picker
        // opens at once.
        if (!mIsShowFile && mOnLinkSettingClick == null) {
            takeImages();
            return;
        }
        // Index 0 is always the image option, but the link option sits at 1 or 2 depending on
        // mIsShowFile, so later choices are matched by label instead of index.
        List<String> list = new ArrayList<>(3);
        list.add("添加图片");
        if (mIsShowFile) {
            list.add("添加文件");
        }
        if (mOnLinkSettingClick != null) {
            list.add("插入链接");
        }
        $.dialog(getPager())
                .builder().title("选择操作")
                .items($.query(list).toArrays(new String[0]), (dialog, which) -> {
                    if (which == 0) {
                        takeImages();
                    } else if (list.get(which).equals("添加文件")) {
                        SelectDocumentActivity.select(getPager(), files -> {
                            if (files != null && files.size() > 0) {
                                for (File item : files) {
                                    mAdapter.getList().add(item.getAbsolutePath());
                                }
                                // Removing index maxImage until the size fits drops the newest
                                // overflow: with 4 allowed, 3 stored and 3 picked, size 6 loses
                                // indexes 4 and 4 again, keeping one new file.
                                while (mAdapter.size() > maxImage) {
                                    mAdapter.getList().remove(maxImage);
                                }
                                mAdapter.notifyDataSetChanged();
                            } else {
                                getPager().makeToastShort("没有数据");
                            }
                        });
                    } else {
                        if (mOnLinkSettingClick != null) {
                            // The listener receives a null view, so it must not rely on its
                            // argument.
                            mOnLinkSettingClick.onClick(null);
                        }
                    }
                }).show();
    }

    /**
     * Argument order is data, requestCode, resultCode, unlike Activity.onActivityResult, so
     * callers must reorder when forwarding.
     */
    public void onActivityResult(Intent data, int requestCode, int resultCode) {
        if (requestCode == REQUEST_IMAGE && resultCode == Activity.RESULT_OK) {
            List<String> images = Matisse.obtainPathResult(data);
            if (images != null && images.size() > 0) {
                for (String item : images) {
                    mAdapter.getList().add(item);
                }
                // Same trim as the file path: entries beyond maxImage are removed from the end.
                while (mAdapter.size() > maxImage) {
                    mAdapter.getList().remove(maxImage);
                }
                mAdapter.notifyDataSetChanged();
            } else {
                getPager().makeToastShort("没有数据");
            }
        }
    }

    public void setPager(Pager pager) {
        mPager = new WeakReference<>(pager);
    }

    protected Pager getPager() {
        // Lookup order is the page set through setPager, then a visible fragment containing this
        // view, then the current pager.
        if (mPager != null) {
            Pager pager = mPager.get();
            if (pager != null) {
                return pager;
            }
        }
        Context context = getContext();
        // A themed wrapper around the activity is unwrapped one level so the fragment search can
        // reach its fragment manager.
        if (!(context instanceof AfFragmentActivity) && context instanceof ContextThemeWrapper) {
            context = ((ContextThemeWrapper)context).getBaseContext();
        }
        if (context instanceof AfFragmentActivity) {
            Pager pager = getPager(((AfFragmentActivity) context).getSupportFragmentManager());
            if (pager != null) {
                return pager;
            }
        }
        return $.pager().currentPager();
    }

    /**
     * Finds the visible fragment pager whose view contains this view, searching child fragments recursively.
     */
    private Pager getPager(FragmentManager manager) {
        for (Fragment item : manager.getFragments()) {
            if (item.getUserVisibleHint() && item instanceof Pager) {
                // Walks up from this view's parent; a match means this view lives inside that
                // fragment's root view.
                ViewParent parent = getParent();
                while (parent instanceof ViewGroup) {
                    if (parent == item.getView()) {
                        return (Pager)item;
                    }
                    parent = parent.getParent();
                }
                // Only visible fragments are searched further, depth first through their child
                // fragments.
                Pager pager = getPager(item.getChildFragmentManager());
                if (pager != null) {
                    return pager;
                }
            }
        }

        return null;
    }

    @BindLayout(cn.renvalor.study.app.R.layout.view_select_images_item)
    private class ImageViewItem extends AfItemViewer<String> {
        @Override
        public void onViewCreated() {
            if (mIsLarge) {
                $().size(45f, 45f);
            }
            $(cn.renvalor.study.app.R.id.vsii_delete).clicked(view -> {
                // The view's index counts the add tile, so index minus one is the backing list
                // position, and the add tile itself is never removed.
                if (mIndex > 0) {
                    mAdapter.remove(mIndex - 1);
                }
            }, 0);
        }

        @Override
        public void onBinding(String data, int index) {
            // A dot at index 0 does not count, and the add tile's null data skips the icon lookup.
            if (data != null && data.indexOf('.') > 0) {
                String ext = data.substring(data.lastIndexOf('.') + 1);
                // For "docs/a.PDF" this looks up "<package>:mipmap/icon_file_pdf"; a found
                // resource (id above 0) shows that icon, otherwise the path is loaded as an image.
                String image = getContext().getPackageName() + ":mipmap/icon_file_" + ext.toLowerCase();
                int id = App.app().getResources().getIdentifier(image, null, null);
                if (id > 0) {
                   $(cn.renvalor.study.app.R.id.vsii_image).image(id);
                } else {
                    $(cn.renvalor.study.app.R.id.vsii_image).image(data);
                }
            } else {
                $(cn.renvalor.study.app.R.id.vsii_image).image(data);
            }
        }
    }

    @BindLayout(cn.renvalor.study.app.R.layout.view_select_images_add)
    private class AddViewItem extends ImageViewItem {
    }

    /**
     * Position 0 is the "add" item; the stored entries follow it.
     */
    class SelectImagesViewAdapter extends AfListAdapter<String> {
        @Override
        public int getItemCount() {
            if (isInEditMode()) {
                // Layout previews in the editor show five placeholder items.
                return 5;
            }
            // One more than the stored entries, for the add tile.
            return super.getItemCount() + 1;
        }

        @Override
        public String get(int index) {
            if (index == 0) {
                // The add tile carries no path, so its data is null.
                return null;
            }
            return super.get(index - 1);
        }

        @Override
        public ItemViewer<String> newItemViewer(int viewType) {
            if (viewType == 0) {
                return new AddViewItem();
            }
            return new ImageViewItem();
        }

        @Override
        public int getItemViewType(int position) {
            // Type 0 only at position 0, which newItemViewer turns into the add tile.
            return position == 0 ? 0 : 1;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }
    }

}
