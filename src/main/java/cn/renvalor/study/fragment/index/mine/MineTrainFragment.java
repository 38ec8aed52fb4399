/*
 * Lists the user's trainings one page at a time, with a search bar that filters by text. A search
 * click stores the query text and asks for a refresh. onTaskLoadList then sends that stored text
 * and the paging to the service. Each item viewer binds one training's name, status, category,
 * level, time span, and its theory and practical results.
 */
package cn.renvalor.study.fragment.index.mine;

import android.support.v7.widget.Toolbar;

import cn.renvalor.study.$;
import cn.renvalor.study.app.R;
import cn.renvalor.study.model.entity.ServicePage;
import cn.renvalor.study.model.service3.mine.Train;
import cn.renvalor.study.module.ModuleTitleSearchBar;

import com.andframe.adapter.itemviewer.AfItemViewer;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.view.BindViewModule;
import com.andframe.api.Paging;
import com.andframe.api.adapter.ItemViewer;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.valnora.fragment.ApItemsFragment;

import java.util.List;

/**
 * 我的培训
 */
@BindLayout(R.layout.fragment_mine_train)
@StatusBarPaddingType(Toolbar.class)
public class MineTrainFragment extends ApItemsFragment<Train> {

    @BindViewModule
    private ModuleTitleSearchBar mSearchLayout;

    /**
     * Stays null until the first search click. Whatever it holds is sent with every page request,
     * so later pages keep the same filter.
     */
    private String mQueryText;

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        // The text is stored before the refresh, so the reload reads the new query.
        mSearchLayout.setOnSearchClickListener(v -> {
            mQueryText = mSearchLayout.getQueryText();
            onRefresh();
        });
    }

    @Override
    public List<Train> onTaskLoadList(Paging paging) throws Exception {
        // ServicePage.from converts the list's paging into the service's page parameter.
        return $.requireBody($.service3.listMyTrain(mQueryText, ServicePage.from(paging)).execute()).parser();
    }

    @Override
    public ItemViewer<Train> newItemViewer(int viewType) {
        return new AfItemViewer<Train>(R.layout.fragment_mine_train_item) {
            @Override
            public void onBinding(Train train, int position) {
                $(R.id.train_item_name).text(train.TrainName);
                $(R.id.train_item_status).text(train.StatusName);
                $(R.id.train_item_type).text("类别：%s", train.TypeName);
                $(R.id.train_item_level).text("级别：%s", train.GradeName);
                $(R.id.train_item_time).text(train.StartEndTimeName);
                // A TheoryStatus of 0 means no exam was taken. For any other value the score is
                // shown: 1 counts as passed and is shown in green, and every other nonzero value
                // counts as failed and is shown in red.
                if (train.TheoryStatus == 0) {
                    $(R.id.train_item_theory).text("理论：未考试");
                } else {
                    $(R.id.train_item_theory).html("理论：<font color='#%s'>%s</font>分<font color='#%s'>（%s）</font>", com.valnora.R.color.colorOrange, train.getTheoryScore(), train.TheoryStatus == 1 ? com.valnora.R.color.colorGreen : com.valnora.R.color.colorRed, train.TheoryStatus == 1 ? "通过" : "未通过");
                }
                // OperStatus has an extra state. -1 means no practical test is required, and 0
                // means it is not yet tested. Otherwise the score is shown, with 1 as passed and
                // any other value as failed.
                if (train.OperStatus == -1) {
                    $(R.id.train_item_operate).text("实操：不要求");
                } else if (train.OperStatus == 0) {
                    $(R.id.train_item_operate).text("实操：未测试");
                } else {
                    $(R.id.train_item_operate).html("实操：<font color='#%s'>%s</font>分<font color='#%s'>（%s）</font>", com.valnora.R.color.colorOrange, train.getOperScore(), train.OperStatus == 1 ? com.valnora.R.color.colorGreen : com.valnora.R.color.colorRed, train.OperStatus == 1 ? "通过" : "未通过");
                }
            }
        };
    }

}
