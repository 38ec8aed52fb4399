/*
 * Confirms the purchase of one resource whose id, name and price arrive as extras, showing them
 * beside the current user's avatar, name and coin balance. When the price exceeds the balance the
 * main button reads as a recharge action and opens MineRechargeFragment; a RechargedEvent,
 * delivered on the main thread, redraws balance, warning and button from the same user object. An
 * affordable buy runs buyResource in a background task with a waiting dialog, records the id,
 * posts ResourceBoughtEvent and closes the page.
 */
package cn.renvalor.study.fragment.index.mine.resource;

import android.support.v7.widget.Toolbar;

import cn.renvalor.study.$;
import cn.renvalor.study.app.App;
import cn.renvalor.study.app.R;
import cn.renvalor.study.event.RechargedEvent;
import cn.renvalor.study.event.ResourceBoughtEvent;
import cn.renvalor.study.fragment.index.mine.MineRechargeFragment;
import cn.renvalor.study.model.service.user.UserInfo;

import com.andframe.annotation.inject.InjectExtra;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.view.BindClick;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.valnora.fragment.ApFragment;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@BindLayout(R.layout.fragment_mine_buy_resource)
@StatusBarPaddingType(Toolbar.class)
public class MineBuyResourceFragment extends ApFragment {

    /**
     * Static, so shared by all instances; written only when a purchase succeeds, holding the id
     * just bought.
     */
    public static String mLastBuyResId = null;

    @InjectExtra("EXTRA_MAIN")
    private String mResId;

    @InjectExtra("EXTRA_DEPUTY")
    private String mResName;

    @InjectExtra("EXTRA_DATA")
    private float mPrice;

    /**
     * Read once when the fragment is built; the recharge handler reads Coin from this same object,
     * so it shows a new balance only if that object itself has changed.
     */
    private UserInfo mUserInfo = App.app().getUserInfo();

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        $(R.id.fmbr_avatar).avatar(mUserInfo.HeadUrl);
        $(R.id.fmbr_name).text(mUserInfo.Name);
        $(R.id.fmbr_sourcename).text(mResName);
        $(R.id.fmbr_price).html("<font color=\"#%s\"><b>%.0f</b></font> 学币",
                com.valnora.R.color.colorRed, mPrice);
        $(R.id.fmbr_balance).html("余额 <font color=\"#%s\"><b>%s</b></font> 学币",
                com.valnora.R.color.colorRed, mUserInfo.getCoin());
        // Strictly greater: a price of 50 against a balance of 50 counts as affordable and shows
        // the no-refund notice.
        $(R.id.fmbr_venture).text(mPrice > mUserInfo.Coin ?
                "你的学币余额不足以支付" : "购买后不能退款，请谨慎选择");
        $(R.id.fmbr_buyres).text(mPrice > mUserInfo.Coin ?
                "在线充值" : "确认购买");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRechargedEvent(RechargedEvent event) {
        $(R.id.fmbr_balance).html("余额 <font color=\"#%s\"><b>%.0f</b></font> 学币",
                com.valnora.R.color.colorRed, mUserInfo.Coin);
        $(R.id.fmbr_venture).text(mPrice > mUserInfo.Coin ?
                "你的学币余额不足以支付" : "购买后不能退款，请谨慎选择");
        $(R.id.fmbr_buyres).text(mPrice > mUserInfo.Coin ?
                "在线充值" : "确认购买");
    }

    @BindClick(R.id.fmbr_buyres)
    private void onBuyResClick() {
        // Same test as the labels, so the action taken matches the button text currently shown.
        if (mPrice > mUserInfo.Coin) {
            makeToastShort("余额不足，请先充值");
            startFragment(MineRechargeFragment.class);
        } else {
            $.task().builder(this).wait(this, "购买")
                    .working(() -> $.service.buyResource(mResId, (int) mPrice))
                    .success(() -> {
                        // The assignment inside the constructor call stores the id before the
                        // event is posted, so subscribers already see it in mLastBuyResId.
                        postEvent(new ResourceBoughtEvent(mLastBuyResId = mResId));
                        finish();
                    })
                    .post();
        }
    }

    @BindClick(R.id.fmbr_cancel)
    private void onCancelClick() {
        finish();
    }
}
