/*
 * Shows the result screen after a sign-in or sign-out, filled from the injected GroupRandSignInfo.
 * The optional deputy extra picks sign-out wording, and the info fields fill the time, course,
 * address and wifi labels. Two buttons hand navigation back to the pager, one toward
 * IndexMainFragment and one toward GroupExhibitionFragment.
 */
package cn.renvalor.study.fragment.group;

import android.support.v7.widget.Toolbar;
import android.text.TextUtils;

import cn.renvalor.study.$;
import cn.renvalor.study.app.R;
import cn.renvalor.study.fragment.index.IndexMainFragment;
import cn.renvalor.study.model.service3.group.GroupRandSignInfo;

import com.andframe.annotation.inject.InjectExtra;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.view.BindView;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.valnora.fragment.ApFragment;
import com.flyco.roundview.RoundTextView;

@BindLayout(R.layout.fragment_group_sign_success)
@StatusBarPaddingType(Toolbar.class)
public class GroupSignSuccessFragment extends ApFragment {

    @BindView
    private RoundTextView mRoundTextView;
    @BindView
    private Toolbar mToolbar;

    /**
     * Optional extra that defaults to empty. Only the exact value "SIGN-EXIT" switches the title
     * and header image; any other value keeps the layout's sign-in look.
     */
    @InjectExtra(necessary = false, value = "EXTRA_DEPUTY")
    private String mSignText = "";

    /**
     * Required extra: onViewCreated reads its fields without a null check, so it must be supplied.
     */
    @InjectExtra("EXTRA_DATA")
    private GroupRandSignInfo mGroupRandSignInfo;

    @Override
    public void onViewCreated() {
        super.onViewCreated();

        if(TextUtils.equals(mSignText , "SIGN-EXIT")){
            mToolbar.setTitle("签退成功");
            $(R.id.header).image(R.mipmap.image_sign_exit);
        }

        $(R.id.scan_sign_time).text(mGroupRandSignInfo.SignTime);
        $(R.id.scan_sign_course).text(mGroupRandSignInfo.SignName);
        // A null or empty address or wifi name shows the fixed fallback text instead of a blank
        // label.
        $(R.id.scan_sign_address).text(TextUtils.isEmpty(mGroupRandSignInfo.SignAddress) ? "无法获取" : mGroupRandSignInfo.SignAddress);
        $(R.id.scan_sign_wifi).text(TextUtils.isEmpty(mGroupRandSignInfo.SignWifiName) ? "无法获取" : mGroupRandSignInfo.SignWifiName);
        $(R.id.scan_sign_goHome).clicked(v-> $.pager().finishBatchUntil(IndexMainFragment.class));
        // Visible only when the pager reports a GroupExhibitionFragment in its stack, so the click
        // always has a target to finish back to.
        $(R.id.scan_sign_goGroup).visible($.pager().hasPager(GroupExhibitionFragment.class))
                .clicked(v-> $.pager().finishBatchUntil(GroupExhibitionFragment.class));

        // Drawing the status badge is delegated to $.groupClockStatus with the status name.
        $.groupClockStatus(mRoundTextView,mGroupRandSignInfo.SignStatusName);
    }
}
