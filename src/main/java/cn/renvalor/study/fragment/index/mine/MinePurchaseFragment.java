/*
 * Shows the checkout page for buying one resource, taking its id, name, price and optional group
 * id from the launch extras, and lets the user pay through Alipay or WeChat. The two payment rows
 * act as a single choice stored in mPayType, which updatePayType mirrors back onto both
 * checkboxes. Pressing the pay button checks that a method is chosen and the agreement is ticked,
 * then requests an order on a background task and hands the result to the matching payment SDK.
 * Only after the SDK reports success does the page post ResourceBoughtEvent for the resource id
 * and close.
 */
package cn.renvalor.study.fragment.index.mine;

import android.support.v7.widget.Toolbar;
import android.text.TextUtils;

import cn.renvalor.study.$;
import cn.renvalor.study.app.App;
import cn.renvalor.study.app.R;
import cn.renvalor.study.constant.PayType;
import cn.renvalor.study.event.ResourceBoughtEvent;
import cn.renvalor.study.fragment.app.AppPayAgreementFragment;
import cn.renvalor.study.model.service.pay.WxPayOrder;
import cn.renvalor.study.model.service.user.LoginUser;
import cn.renvalor.study.model.service3.ApiResult;

import com.andframe.annotation.inject.InjectExtra;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.view.BindClick;
import com.andframe.annotation.view.BindViewCreated;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.valnora.fragment.ApFragment;
import com.valnora.impl.ApCommonBarBinder;
import com.lib.wxpay.AppWxpay;
import com.study.alipay.AppAlipay;
import com.tencent.mm.sdk.modelpay.PayReq;

/**
 * 购买资源支付界面
 */
@BindLayout(R.layout.fragment_mine_purchase)
@StatusBarPaddingType(Toolbar.class)
public class MinePurchaseFragment extends ApFragment {

    /**
     * Optional, so it may stay null; it is sent unchanged as the last order argument.
     */
    @InjectExtra(value = "EXTRA_GROUP", necessary = false)
    private String mGroupId;
    @InjectExtra("EXTRA_MAIN")
    private String mResId;
    @InjectExtra("EXTRA_DEPUTY")
    private String mResName;
    @InjectExtra("EXTRA_DATA")
    private float mPrice;

    /**
     * Read once when the fragment object is created, so the avatar and name reflect the user at
     * that moment.
     */
    private LoginUser mLoginUser = App.app().getLoginUser();

    /**
     * Stays none until a payment row is tapped, and the pay handler refuses to go on while it is
     * none.
     */
    private PayType mPayType = PayType.none;

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        $(R.id.fmp_res_number).text("1");
        $(R.id.fmp_res_name).text(mResName);
        // %.1f keeps one decimal, so a price of 12 shows as "12.0" and 9.5 shows as "9.5".
        $(R.id.fmp_res_price).html("<font color='#%s'>%.1f</font>元", com.valnora.R.color.colorTextContent, mPrice);
        $(R.id.fmp_res_pay).html("<font color='#%s'>%.1f</font>元", com.valnora.R.color.colorOrange, mPrice);
        $(R.id.fmp_agreement_link).clicked(view -> startFragment(AppPayAgreementFragment.class));

        ApCommonBarBinder binder = new ApCommonBarBinder(this);
        binder.check(R.id.fmp_alipay_check)
                .click(R.id.fmp_alipay_lyt)
                .bind((checkBinder, checked) -> {
                    mPayType = PayType.alipay;
                    updatePayType();
                });
        binder.check(R.id.fmp_weichat_check)
                .click(R.id.fmp_weichat_lyt)
                .bind((checkBinder, checked) -> {
                    mPayType = PayType.wxpay;
                    updatePayType();
                });

        // When the WeChat key metadata is empty, the pay button is disabled with a notice, which
        // blocks both payment methods, not only WeChat.
        if (TextUtils.isEmpty(App.app().getMetaData("THIRD_WEIXIN_APPKEY"))){
            $(R.id.fmp_pay).enabled(false).text("目前暂不接受在线支付");
        }
    }

    @BindViewCreated
    private void updateInfo() {
        $(R.id.fmp_avatar).avatar(mLoginUser.HeadUrl);
        $(R.id.fmp_name).text(mLoginUser.Name);
    }

    /**
     * Also bound to view creation, so both boxes start unchecked while mPayType is none.
     */
    @BindViewCreated
    private void updatePayType() {
        $(R.id.fmp_alipay_check).checked(mPayType == PayType.alipay);
        $(R.id.fmp_weichat_check).checked(mPayType == PayType.wxpay);
    }

    @BindClick(R.id.fmp_pay)
    private void onAlipayFinish() {
        // The method check comes before the agreement check, so a user who has missed both sees
        // only the method prompt.
        if (mPayType == PayType.none) {
            makeToastShort("请先选择支付方式");
            return;
        } else if (!$(R.id.fmp_agreement_check).isChecked()) {
            makeToastShort("请先勾选同意付费服务协议");
            return;
        }
        if (mPayType == PayType.alipay) {
            $.task().builder(this).wait(this, "生成订单").load(() -> {
                // The first argument is the enum's ordinal, so reordering the PayType constants
                // changes the value sent to the server.
                ApiResult<String> info = $.requireBody($.service3.postPayInfoByAlipay(
                        mPayType.ordinal(), 1, mResId, 1, mPrice, mGroupId
                ).execute()).verify();
                // After verify, the payment string is the data field; if that field is empty, the
                // message field is passed to the SDK instead.
                return TextUtils.isEmpty(info.data) ? info.msg : info.data;
            }).loadSuccess(payinfo -> {
                AppAlipay.payV2(MinePurchaseFragment.this, payinfo).loadSuccess(result -> {
                    postEvent(new ResourceBoughtEvent(mResId));
                    finish();
                }).post();
            }).post();
        } else if (mPayType == PayType.wxpay) {
            $.task().builder(this).wait(this, "生成订单").load(() -> {
                return $.requireBody($.service3.postPayInfoByWxpay(
                        mPayType.ordinal(), 1, mResId, 1, mPrice, mGroupId
                ).execute()).parser();
            }).loadSuccess((WxPayOrder payInfo) -> {
                // Copies the six signed order fields from the server response into the SDK request
                // without changing them.
                PayReq payReq = new PayReq();
                payReq.appId = payInfo.appId;
                payReq.partnerId = payInfo.partnerId;
                payReq.prepayId = payInfo.prepayId;
                payReq.nonceStr = payInfo.nonceStr;
                payReq.timeStamp = payInfo.timeStamp;
                payReq.sign = payInfo.sign;
                AppWxpay.pay(payReq, MinePurchaseFragment.this)
                        .success(() -> {
                            postEvent(new ResourceBoughtEvent(mResId));
                            finish();
                        }).post();
            }).post();
        }
    }
}
