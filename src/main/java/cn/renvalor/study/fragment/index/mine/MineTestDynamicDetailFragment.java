/*
 * Shows live statistics for one test chosen on the list page: a summary header, a list of
 * submitted papers, and one row per time slot and room. The item arrives as EXTRA_DATA, and its Id
 * drives the load in onTaskLoading, whose result onTaskLoaded spreads over the header texts and
 * the two adapters. A self-rescheduling Runnable kept in a static field refreshes the data every
 * five seconds while this fragment is alive. Because the field is static, only the most recently
 * started timer keeps running; an older one sees that it has been replaced and stops.
 */
package cn.renvalor.study.fragment.index.mine;

import android.support.v7.widget.Toolbar;

import cn.renvalor.study.$;
import cn.renvalor.study.app.R;
import cn.renvalor.study.model.service3.exercise.manage.DynamicTestDetail;
import cn.renvalor.study.model.service3.exercise.manage.DynamicTestItem;

import com.andframe.adapter.AfListAdapter;
import com.andframe.adapter.itemviewer.AfItemViewer;
import com.andframe.annotation.inject.InjectExtra;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.view.BindView;
import com.andframe.annotation.view.BindViewModule;
import com.andframe.api.adapter.ItemViewer;
import com.andframe.api.viewer.ItemsViewer;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.valnora.fragment.ApStatusFragment;

@BindLayout(R.layout.fragment_mine_test_dynamic_detail)
@StatusBarPaddingType(Toolbar.class)
public class MineTestDynamicDetailFragment extends ApStatusFragment<DynamicTestDetail> {

    @InjectExtra("EXTRA_DATA")
    private DynamicTestItem mTestItem;
    @BindView
    private Toolbar mToolbar;
    @BindViewModule(R.id.dynamic_detail_posts)
    private ItemsViewer mItemsPosts;
    @BindViewModule(R.id.dynamic_detail_rooms)
    private ItemsViewer mItemsRooms;

    /**
     * Shared by every instance; a running loop continues only while it is the object stored here.
     */
    private static Runnable timer = null;
    private RoomAdapter mRoomAdapter = new RoomAdapter();
    private PostAdapter mPostAdapter = new PostAdapter();

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        mItemsPosts.setDivisionEnable(false);
        mItemsPosts.setAdapter(mPostAdapter);
        mItemsRooms.setAdapter(mRoomAdapter);

        // The first run happens at once but only sets the delay, so the initial load is not
        // repeated, and later runs refresh. Trace: the run at 0s sets delay to 5000 and
        // reschedules, the run at 5s refreshes and reschedules, and this repeats every 5s.
        $.dispatch(timer = new Runnable() {
            private int delay = 0;

            @Override
            public void run() {
                if (!isRecycled() && timer == this) {
                    if (delay == 0) {
                        delay = 5 * 1000;
                    } else {
                        onRefresh();
                    }
                    $.dispatch(delay, this);
                } else if (timer == this) {
                    timer = null;
                }
            }
        });
    }

    @Override
    public DynamicTestDetail onTaskLoading() throws Exception {
        return $.requireBody($.service3.getTestDynamicData(mTestItem.Id).execute()).parser();
    }

    @Override
    public boolean isEmpty(DynamicTestDetail item) {
        // Data counts as empty when the base check says so, or when the summary, the post list and
        // the room list are all missing or empty.
        return super.isEmpty(item) || (item.SummaryInfo == null
                && (item.PostInfos == null || item.PostInfos.size() == 0)
                && (item.TimeRoomInfos == null || item.TimeRoomInfos.size() == 0));
    }

    @Override
    public void onTaskLoaded(DynamicTestDetail item) {
        DynamicTestDetail.SummaryInfo summary = item.SummaryInfo;
        // Without a summary, the toolbar title and the header counts keep their previous values.
        if (summary != null) {
            mToolbar.setTitle(summary.Title);
            $(R.id.dynamic_detail_count).html("应到<br/><font color='#%s'>%d人</font>", com.valnora.R.color.colorTextContent, summary.Count);
            // The absentee count turns red only when it is at least one; the pass count below
            // turns green under the same rule.
            $(R.id.dynamic_detail_lose).html("缺考<br/><font color='#%s'>%d人</font>", summary.LoseCount > 0 ? com.valnora.R.color.colorRed : com.valnora.R.color.colorTextContent, summary.LoseCount);
            $(R.id.dynamic_detail_testing).html("未交卷<br/><font color='#%s'>%d人</font>", com.valnora.R.color.colorTextContent, summary.TestingCount);
            $(R.id.dynamic_detail_pass).html("合格<br/><font color='#%s'>%d人</font>", summary.PassCount > 0 ? com.valnora.R.color.colorGreen : com.valnora.R.color.colorTextContent, summary.PassCount);
            // %% prints a literal percent sign after the rate.
            $(R.id.dynamic_detail_rate).html("合格率<br/><font color='#%s'>%s%%</font>", com.valnora.R.color.colorTextContent, summary.PassRate);
            $(R.id.dynamic_detail_avg).html("平均分<br/><font color='#%s'>%s</font>", com.valnora.R.color.colorTextContent, summary.getAvgScore());
        }

        // A null list leaves the adapter with its previous rows rather than clearing them.
        if (item.PostInfos != null) {
            mPostAdapter.set(item.PostInfos);
        }
        if (item.TimeRoomInfos != null) {
            mRoomAdapter.set(item.TimeRoomInfos);
        }
    }

    /**
     * Static, so the adapter holds no reference to the fragment; a field initializer creates one
     * per fragment.
     */
    static class RoomAdapter extends AfListAdapter<DynamicTestDetail.TimeRoomInfo> {

        @Override
        public ItemViewer<DynamicTestDetail.TimeRoomInfo> newItemViewer(int viewType) {
            return new AfItemViewer<DynamicTestDetail.TimeRoomInfo>(R.layout.fragment_mine_test_dynamic_detail_room) {
                @Override
                public void onBinding(DynamicTestDetail.TimeRoomInfo data, int position) {
                    if (data != null) {
                        // The status text and its colour both come from the mapping of the numeric
                        // StatusCode.
                        DynamicTestDetail.StatusCode status = DynamicTestDetail.StatusCode.from(data.StatusCode);
                        $(R.id.detail_room_title).text("%s  %s", data.TimeName, data.RoomName);
                        $(R.id.detail_room_status).text(status.remark).textColorId(status.color);
                        $(R.id.detail_room_count).html("应到<br/><font color='#%s'>%d人</font>", com.valnora.R.color.colorTextContent, data.Count);
                        // Unlike the summary header, a zero absentee count here uses the assistant
                        // text colour.
                        $(R.id.detail_room_lose).html("缺考<br/><font color='#%s'>%d人</font>", data.LoseCount > 0 ? com.valnora.R.color.colorRed : com.valnora.R.color.colorTextAssistant, data.LoseCount);
                        $(R.id.detail_room_testing).html("未交卷<br/><font color='#%s'>%d人</font>", com.valnora.R.color.colorTextContent, data.TestingCount);
                        $(R.id.detail_room_pass).html("合格<br/><font color='#%s'>%d人</font>", data.PassCount > 0 ? com.valnora.R.color.colorGreen : com.valnora.R.color.colorTextContent, data.PassCount);
                        $(R.id.detail_room_rate).html("合格率<br/><font color='#%s'>%s%%</font>", com.valnora.R.color.colorTextContent, data.PassRate);
                        $(R.id.detail_room_avg).html("平均分<br/><font color='#%s'>%s</font>", com.valnora.R.color.colorTextContent, data.getAvgScore());
                    }
                }
            };
        }

    }

    static class PostAdapter extends AfListAdapter<DynamicTestDetail.PostInfo> {

        @Override
        public ItemViewer<DynamicTestDetail.PostInfo> newItemViewer(int viewType) {
            return new AfItemViewer<DynamicTestDetail.PostInfo>(R.layout.fragment_mine_test_dynamic_detail_post) {

                @Override
                public void onBinding(DynamicTestDetail.PostInfo data, int position) {
                    if (data != null) {
                        // One line per paper: name, score, a pass label in green or red, room and
                        // submission time.
                        $().html("%s，%s分（<font color='#%s'>%s</font>），%s，%s",
                                data.Name,
                                data.getScore(),
                                data.IsPass ? com.valnora.R.color.colorGreen : com.valnora.R.color.colorRed,
                                data.IsPass ? "合格" : "不合格",
                                data.RoomName,
                                data.PostTime);
                    }
                }
            };
        }

    }
}
