package cn.renvalor.study.jobs;

import static cn.renvalor.study.jobs.GroupJobsTest.allText;
import static cn.renvalor.study.jobs.GroupJobsTest.itemView;
import static cn.renvalor.study.jobs.GroupJobsTest.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import cn.renvalor.study.app.R;

import com.andframe.fragment.AfItemsFragment;

import org.junit.Test;

import stubserver.Store;

/** Jobs J55 and J64: posting in a group and a leave request's details, against the stub backend. */
public class GroupPostJobsTest extends AccountFlow {

    @Test
    public void j64_leaveDetails() throws Exception {
        String day = Store.today();
        synchronized (server) {    // 李明's approved sick leave over today, with a photo
            server.insert("uploads", Store.o("Id", "up-lv", "User", "u-0002", "Name", "病历.png", "Url", "/files/head.png"));
            server.insert("leaves", Store.parse("{Id:'lv-1',Group:'g-1',User:'u-0002',Type:1,Start:'" + day + " 08:00',End:'" + day
                    + " 19:00',Memo:'发烧需要去医院看病',Files:['up-lv'],Audits:[{User:'u-0001',Flag:0,Time:'" + day
                    + " 07:30:00',Info:'注意休息'}],Status:0,Time:'" + day + " 07:00:00'}").getAsJsonObject());
        }
        Activity group = GroupJobsTest.openGroup("13800000002", 0);
        GroupJobsTest.locate();
        Activity clock = GroupJobsTest.groupMenu(group, R.id.menu_group_attendance_clock);
        AfItemsFragment<?> f = page(clock, AfItemsFragment.class);
        waitFor("slots", () -> f.getItemsAdapter() != null && f.getItemsAdapter().getCount() == 2);
        View badge = withText(itemView(f, 0), "请假");
        assertTrue("no leave badge", badge != null);
        badge.performClick();
        settle(300);
        Activity review = next();
        waitFor("leave", () -> "发烧需要去医院看病".equals(text(review, R.id.leave_preview_reason)));
        assertEquals("病假", text(review, R.id.leave_preview_type));
        assertEquals(day + " 08:00", text(review, R.id.leave_preview_start));
        assertEquals(day + " 19:00", text(review, R.id.leave_preview_close));
        String trail = text(review, R.id.leave_preview_dynamic);
        assertTrue(trail, trail.contains("李明 提交申请") && trail.contains("张老师 已同意") && trail.contains("注意休息"));
        assertTrue(allText(review.getWindow().getDecorView()), allText(review.getWindow().getDecorView()).contains(" - 李明"));
        View photos = find(review.getWindow().getDecorView(), cn.renvalor.study.widget.NineSquareView.class);
        assertTrue(photos.isShown() && ((android.view.ViewGroup) photos).getChildCount() == 1);
    }
}
