/*
 * Pages through a group's flexible sign periods and summarises each one in a row. Each row shows
 * the period name, its time range and the attendee counts. onTaskLoadList maps the framework's
 * paging onto a ServicePage request for the group from the EXTRA_DATA extra. Tapping a row hands
 * the group and the chosen period to GroupAttendanceDetailFragment.
 */
package cn.renvalor.study.fragment.group;

import android.support.v7.widget.Toolbar;

import cn.renvalor.study.$;
import cn.renvalor.study.app.R;
import cn.renvalor.study.model.entity.ServicePage;
import cn.renvalor.study.model.service3.FindGroup;
import cn.renvalor.study.model.service3.group.GroupScanSign;

import com.andframe.adapter.itemviewer.AfItemViewer;
import com.andframe.annotation.inject.InjectExtra;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.api.Paging;
import com.andframe.api.adapter.ItemViewer;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.valnora.fragment.ApItemsFragment;

import java.util.List;
import java.util.Locale;

@BindLayout(R.layout.fragment_group_attendance_flexible)
@StatusBarPaddingType(Toolbar.class)
public class GroupAttendanceFlexibleFragment extends ApItemsFragment<GroupScanSign> {

    @InjectExtra("EXTRA_DATA")
    private FindGroup mGroup;

    @Override
    public List<GroupScanSign> onTaskLoadList(Paging paging) throws Exception {
        // Unlike the detail lists, this request is paged: ServicePage.from converts each paging
        // step into the service's page argument.
        return $.requireBody($.service3.listGroupScanSign(
                mGroup.Id, ServicePage.from(paging)).execute()).parser();
    }

    @Override
    public void onItemClick(GroupScanSign sign, int position) {
        super.onItemClick(sign, position);
        // The extra keys must match the @InjectExtra names in GroupAttendanceDetailFragment: the
        // group goes under EXTRA_DATA and the period under EXTRA_DEPUTY.
        startFragment(GroupAttendanceDetailFragment.class, "EXTRA_DATA", mGroup, "EXTRA_DEPUTY", sign);
    }

    @Override
    public ItemViewer<GroupScanSign> newItemViewer(int viewType) {
        return new AfItemViewer<GroupScanSign>(R.layout.fragment_group_attendance_flexible_item) {
            @Override
            public void onBinding(GroupScanSign model, int position) {
                $(R.id.flexible_item_name).text(model.Name);
                $(R.id.flexible_item_date).text("时段：%s", model.StartEndTimeName);
                // The total is written first so that the textFormat calls below can wrap it. With
                // Count 10, SignCount 8, OutCount 7 and both flags set, the text grows to "详情：共 10
                // 人，签到 8 人，签退 7 人".
                $(R.id.flexible_item_assistant).text("详情：共 %d 人", model.Count);
                // each textFormat wraps the current text into "%s" and appends a count
                if (model.IsNeedSignIn) {
                    // The %% survives String.format as a literal %s, so for SignCount 8 the format
                    // passed on is "%s，签到 8 人".
                    $(R.id.flexible_item_assistant).textFormat(String.format(Locale.CHINA, "%%s，签到 %d 人", model.SignCount));
                }
                if (model.IsNeedSignOut) {
                    $(R.id.flexible_item_assistant).textFormat(String.format(Locale.CHINA, "%%s，签退 %d 人", model.OutCount));
                }
            }
        };
    }
}
