/*
 * Shows today's tasks with their progress. onTaskLoading fetches the list from the service, and
 * onTaskLoaded then sets a fresh adapter on mListView. That adapter fills each row with a status
 * line, a score line and a title. The score line's unit suffix comes from the mUnitEnum lookup.
 */
package cn.renvalor.study.fragment.index.mine;

import android.support.v7.widget.Toolbar;
import android.widget.ListView;

import cn.renvalor.study.$;
import cn.renvalor.study.app.App;
import cn.renvalor.study.app.R;
import cn.renvalor.study.model.service.TodayTask;

import com.andframe.adapter.AfLayoutItemViewerAdapter;
import com.andframe.adapter.AfListAdapter;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.view.BindView;
import com.andframe.api.query.ViewQuery;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.valnora.fragment.ApStatusFragment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@BindLayout(R.layout.fragment_mine_today_task)
@StatusBarPaddingType(Toolbar.class)
public class MineTodayTaskFragment extends ApStatusFragment<List<TodayTask>> {

    @BindView
    private ListView mListView;

    private AfListAdapter<TodayTask> mAdapter;

    /**
     * Maps a task name to the unit text shown after its score. get is overridden to return an
     * empty string for unknown names, so a name with no entry adds nothing to the score text
     * instead of the text "null".
     */
    private Map<String, String> mUnitEnum = new HashMap<String, String>() {
        {
            put("邀请注册", "/用户");
        }

        @Override
        public String get(Object key) {
            return super.containsKey(key) ? super.get(key) : "";
        }
    };

    @Override
    public void onTaskLoaded(List<TodayTask> items) {
        mListView.setAdapter(mAdapter = new AfLayoutItemViewerAdapter<TodayTask>(R.layout.item_todytask, items) {
            @Override
            protected void onBinding(ViewQuery q, TodayTask todayTask, int position) {
                // For example, ScoreOffer 5 and a name with no entry gives "积分+5".
                String assistantText = "积分+" + todayTask.ScoreOffer + mUnitEnum.get(todayTask.Name);
                // There are four status cases. With none done and a maximum of 1, the row shows a
                // plain pending word. With none done and a larger maximum, it shows "0/max". With
                // count equal to max, it shows done in dark green. Anything else is partial
                // progress.
                if (todayTask.FinishedCount == 0) {
                    if (todayTask.FinishedMax == 1) {
                        q.query(R.id.litt_status).text("待完成").textColorId(com.valnora.R.color.colorTextAssistant);
                    } else {
                        q.query(R.id.litt_status).html("已完成 <b>0</b>/%d", todayTask.FinishedMax).textColorId(com.valnora.R.color.colorTextAssistant);
                    }
                } else if (todayTask.FinishedCount == todayTask.FinishedMax){
                    q.query(R.id.litt_status).text("已完成").textColorId(com.valnora.R.color.colorGreenDark);
                } else {
                    // Partial progress, for example 2 of 5, shows the done word, then the finished
                    // count in bold red, then "/5" in the assistant color.
                    q.query(R.id.litt_status).html("<font color='#%s'>已完成</font> <font color='#%s'><b>%d</b></font><font color='#%s'>/%d</font>", com.valnora.R.color.colorGreenDark, com.valnora.R.color.colorRed, todayTask.FinishedCount, com.valnora.R.color.colorTextAssistant, todayTask.FinishedMax);
                }
                q.query(R.id.litt_assistant).text(assistantText);
                // Replaces the "XXX" placeholder in the task name with the app's name.
                q.query(R.id.litt_title).text(todayTask.Name.replace("XXX", App.app().getAppName()));
            }
        });
    }

    @Override
    public List<TodayTask> onTaskLoading() throws Exception {
        // Runs as the loading step. The response body goes through requireBody and then parser
        // before the list reaches onTaskLoaded.
        return $.requireBody($.service3.getTodayTask().execute()).parser();
    }

}
