/*
 * Shows a group's introduction. It titles the toolbar from the FindGroup extra, then loads
 * GroupInfo by id, replaces the title with the loaded name when there is one, renders Memo as HTML
 * in the web view, and shows the apply button only when IsOpenApply is true. That button opens
 * GroupApplyFragment with the same group.
 */
package cn.renvalor.study.fragment.group;

import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.webkit.WebView;

import cn.renvalor.study.$;
import cn.renvalor.study.app.R;
import cn.renvalor.study.model.service3.FindGroup;
import cn.renvalor.study.model.service3.group.GroupInfo;

import com.andframe.annotation.inject.InjectExtra;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.view.BindView;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.valnora.fragment.ApStatusFragment;

@BindLayout(R.layout.fragment_group_intro)
@StatusBarPaddingType(Toolbar.class)
public class GroupIntroFragment extends ApStatusFragment<GroupInfo> {

    @InjectExtra("EXTRA_DATA")
    private FindGroup mGroup;
    @BindView
    private WebView mWebView;
    @BindView
    private Toolbar mToolbar;

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        mToolbar.setTitle(mGroup.Name);
        $(R.id.toolbar_right_txt).clicked(v -> {
            startFragment(GroupApplyFragment.class, "EXTRA_DATA", mGroup);
        });
    }

    @Override
    public GroupInfo onTaskLoading() throws Exception {
        return $.requireBody($.service3.getGroupInfo(mGroup.Id).execute()).parser();
    }

    @Override
    public void onTaskLoaded(GroupInfo model) {
        // An empty name keeps the title taken from the extra.
        if (!TextUtils.isEmpty(model.Name)) {
            mToolbar.setTitle(model.Name);
        }
        // 加载 班级简介
        $(mWebView).html(model.Memo);
        $(R.id.toolbar_right_txt).visible(model.IsOpenApply);
    }

}
