/*
 * Confirmation page reached by scanning a group code. It shows the group name, closes on back, and
 * on join posts the request. On success it opens the group page with a FindGroup built from the
 * two extras, then closes itself.
 */
package cn.renvalor.study.fragment.group;

import android.support.v7.widget.Toolbar;

import cn.renvalor.study.$;
import cn.renvalor.study.app.R;
import cn.renvalor.study.model.service3.FindGroup;

import com.andframe.annotation.inject.InjectExtra;
import com.andframe.annotation.pager.BindLayout;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.valnora.fragment.ApFragment;

/**
 * 扫码入群
 */
@BindLayout(R.layout.fragment_group_scan_join)
@StatusBarPaddingType(Toolbar.class)
public class GroupScanJoinFragment extends ApFragment {

    @InjectExtra("EXTRA_DATA")
    private String groupId;
    @InjectExtra("EXTRA_DEPUTY")
    private String groupName;

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        $(R.id.group_scan_group).text(groupName);
        $(R.id.group_scan_back).clicked(v -> finish());
        $(R.id.group_scan_join).clicked(v -> {
            $.task().builder()
                    .wait(this, "加入")
                    .working(() -> $.service3.scanToAddGroup(groupId))
                    .success(() -> {
                        // The group passed on holds only Id and Name, the two values this page
                        // received.
                        FindGroup group = new FindGroup();
                        group.Id = groupId;
                        group.Name = groupName;
                        startPager(GroupExhibitionFragment.class, "EXTRA_DATA", group);
                        finish();
                    })
                    .post();
        });
    }

}
