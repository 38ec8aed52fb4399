/*
 * Shows the attachments passed in the EXTRA_DATA extra as a bottom list, one row per attachment
 * with its name and a file-type icon. The list load returns the injected list directly, so no
 * request is made. Tapping a row opens a document attachment in AttachViewFragment or downloads
 * any other kind, and then closes this page.
 */
package cn.renvalor.study.fragment.bottom;

import android.content.res.Resources;
import android.view.View;
import android.widget.AdapterView;

import cn.renvalor.study.app.App;
import cn.renvalor.study.app.R;
import cn.renvalor.study.fragment.common.AttachViewFragment;
import cn.renvalor.study.model.service3.resource.Attach;

import com.andframe.adapter.itemviewer.AfItemViewer;
import com.andframe.annotation.inject.InjectExtra;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.api.Paging;
import com.andframe.api.adapter.ItemViewer;
import com.andframe.api.pager.status.RefreshLayoutManager;
import com.valnora.$;
import com.valnora.fragment.ApItemsFragment;

import java.io.File;
import java.util.List;

@BindLayout(R.layout.dialog_bottom_attachment)
public class BottomAttachmentFragment extends ApItemsFragment<Attach> {

    @InjectExtra("EXTRA_DATA")
    List<Attach> mAttachments;

    @Override
    public List<Attach> onTaskLoadList(Paging paging) throws Exception {
        // The injected list is returned unchanged, so the rows are exactly the extra's items,
        // whatever paging asks for.
        return mAttachments;
    }

    @Override
    public ItemViewer<Attach> newItemViewer(int viewType) {
        return new AfItemViewer<Attach>(R.layout.dialog_bottom_attachment_item) {
            @Override
            public void onBinding(Attach model, int index) {
                String fileName = model.Name;
                if (fileName == null) {
                    // When Name is null the last path segment of Url is shown, so
                    // ".../files/report.pdf" displays as "report.pdf".
                    fileName = new File(model.Url).getName();
                }
                $().text(fileName);

                // Look up a file-type specific icon, falling back to the generic one
                String iconPath = getContext().getPackageName() + ":mipmap/icon_file_mini_" + model.fileExt();
                Resources resources = App.app().getResources();
                // With null type and package, getIdentifier parses the full "package:mipmap/name"
                // string. It returns 0 when no icon exists for that extension, which selects the
                // generic icon below.
                int iconId = resources.getIdentifier(iconPath, null, null);
                if (iconId > 0) {
                    $().drawableLeft(iconId);
                } else {
                    $().drawableLeft(R.mipmap.icon_file_mini);
                }
            }
        };
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Attach attach = mAdapter.get(position);
        if (attach.isDocument()) {
            $.pager().startFragment(AttachViewFragment.class, "EXTRA_DATA", attach);
        } else {
            attach.download();
        }
        // finish runs in both branches, so the list closes whether the attachment was opened or a
        // download was started.
        finish();
    }

    @Override
    public RefreshLayoutManager initRefreshLayoutManager(View view) {
        // No refresh layout manager is supplied for this list.
        return null;
    }
}
