/*
 * Shows one leave application, loaded by the id passed in as an extra. onTaskLoaded fills in the
 * start and end times, reason and type, renders the audit trail as HTML, appends the applicant's
 * name to the toolbar title, and shows the photo grid only when the leave has images.
 */
package cn.renvalor.study.fragment.group;

import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.Toolbar;

import cn.renvalor.study.$;
import cn.renvalor.study.app.R;
import cn.renvalor.study.model.service3.group.GroupLeaveInfo;
import cn.renvalor.study.widget.NineSquareView;

import com.andframe.annotation.inject.InjectExtra;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.pager.status.StatusContentViewType;
import com.andframe.annotation.view.BindView;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.valnora.fragment.ApStatusFragment;

import java.util.List;

@BindLayout(R.layout.fragment_group_leave_review)
@StatusContentViewType(ConstraintLayout.class)
@StatusBarPaddingType(Toolbar.class)
public class GroupLeaveReviewFragment extends ApStatusFragment<GroupLeaveInfo> {

    @InjectExtra("EXTRA_DATA")
    private String mLeaveId;
    @BindView
    private Toolbar mToolbar;
    @BindView
    NineSquareView mNineGridView;
    @Override
    public void onViewCreated() {
        super.onViewCreated();
    }

    @Override
    public GroupLeaveInfo onTaskLoading() throws Exception {
        return $.requireBody($.service3.getLeaveInfo(mLeaveId).execute()).parser();
    }

    @Override
    public void onTaskLoaded(GroupLeaveInfo model) {
        $(R.id.leave_preview_start).text(model.StartTime);
        $(R.id.leave_preview_close).text(model.EndTime);
        $(R.id.leave_preview_reason).text(model.Memo);
        // Entries with a non-zero Flag are wrapped in red; for flags 0 and 1 the result is
        // "info1<br><font color='red'>info2</font>".
        String dynamic = $.query(model.AuditInfo).map(v -> v.Flag == 0 ? v.Info :
                String.format("<font color='red'>%s</font>", v.Info)).join("<br>");
        $(R.id.leave_preview_dynamic).html(dynamic);
        $(R.id.leave_preview_type).text(model.LeaveTypeName);
        // The " - " check keeps a reload from appending the name twice.
        if (!mToolbar.getTitle().toString().contains(" - ")) {
            mToolbar.setTitle(mToolbar.getTitle() + " - " + model.UserName);
        }
        List<String> photos = $.query(model.ImgFileList).map(v -> v.Url).toList();
        if (photos.size() > 0) { mNineGridView.attach(model); }
        // The grid and its neighbouring views are toggled together, hidden when there are no
        // photos.
        with(mNineGridView).toPrev().mixNext().mixNext().visible(photos.size() > 0);
    }

}
