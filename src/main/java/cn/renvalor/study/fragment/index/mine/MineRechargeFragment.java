/*
 * Recharge page that loads the coin packages on offer, shows them as a single-choice list with the
 * first one preselected, and lets the user pay for the chosen package through Alipay or WeChat.
 * The ApStatusFragment load cycle calls onTaskLoading for the list and onTaskLoaded to build the
 * adapter, which the pay handler later reads for the selection. Choosing a payment method works as
 * in MinePurchaseFragment: either row sets mPayType, which is pushed back onto both checkboxes. On
 * payment success the local balance is raised by the package's face value, the shared user info is
 * updated, and UserInfoUpdatedEvent is posted before the page closes.
 */
package cn.renvalor.study.fragment.index.mine;

import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.widget.ListView;

import cn.renvalor.study.$;
import cn.renvalor.study.app.App;
import cn.renvalor.study.app.R;
import cn.renvalor.study.constant.PayType;
import cn.renvalor.study.event.user.UserInfoUpdatedEvent;
import cn.renvalor.study.model.service.CoinSuit;
import cn.renvalor.study.model.service.pay.WxPayOrder;
import cn.renvalor.study.model.service.user.LoginUser;

import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.view.BindClick;
import com.andframe.annotation.view.BindView;
import com.andframe.annotation.view.BindViewCreated;
import com.andframe.widget.multichoice.AfMultiChoiceAdapter;
import com.andframe.widget.multichoice.AfMultiChoiceItemViewer;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.valnora.fragment.ApStatusFragment;
import com.valnora.impl.ApCommonBarBinder;
import com.lib.wxpay.AppWxpay;
import com.study.alipay.AppAlipay;
import com.tencent.mm.sdk.modelpay.PayReq;

import java.util.List;
import java.util.Locale;

/**
 * 充值界面
 */
@BindLayout(R.layout.fragment_mine_recharge)
@StatusBarPaddingType(Toolbar.class)
public class MineRechargeFragment extends ApStatusFragment<List<CoinSuit>> {

    @BindView
    private ListView mListView;

    /**
     * Assigned in onTaskLoaded; the pay handler reads the selected package from it.
     */
    private AfMultiChoiceAdapter<CoinSuit> mAdapter;

    private LoginUser mLoginUser = App.app().getLoginUser();

    private PayType mPayType = PayType.none;

    @Override
    public void onViewCreated() {
        super.onViewCreated();

        ApCommonBarBinder binder = new ApCommonBarBinder(this);
        binder.check(R.id.fmr_alipay_check)
                .click(R.id.fmr_alipay_lyt)
                .bind((checkBinder, checked) -> {
                    mPayType = PayType.alipay;
                    updatePayType();
                });
        binder.check(R.id.fmr_weichat_check)
                .click(R.id.fmr_weichat_lyt)
                .bind((checkBinder, checked) -> {
                    mPayType = PayType.wxpay;
                    updatePayType();
                });
    }

    @BindViewCreated
    private void updateInfo() {
        $(R.id.fmr_avatar).avatar(mLoginUser.HeadUrl);
        $(R.id.fmr_name).text(mLoginUser.Name);
        // The balance text is rebuilt from mLoginUser on each call, so calling this after a
        // payment shows the increased coin count.
        $(R.id.fmr_coin).html("当前余额 <font color=\"#%s\"><big>%s</big></font> 学币", com.valnora.R.color.colorOrange, mLoginUser.getCoin());
    }

    @BindViewCreated
    private void updatePayType() {
        $(R.id.fmr_alipay_check).checked(mPayType == PayType.alipay);
        $(R.id.fmr_weichat_check).checked(mPayType == PayType.wxpay);
    }

    @Override
    public List<CoinSuit> onTaskLoading() throws Exception {
        return $.requireBody($.service.getCoinSuit()
                .execute()).parser();
    }

    @Override
    public void onTaskLoaded(List<CoinSuit> item) {
        mListView.setAdapter(mAdapter = new AfMultiChoiceAdapter<CoinSuit>(item) {
            {
                // Single selection with row 0 clicked up front means the first package starts
                // selected, which the pay handler relies on when it takes element 0 of the
                // selection.
                setSingle(true);
                beginMultiChoice();
                onItemClick(0);
            }

            @Override
            protected AfMultiChoiceItemViewer<CoinSuit> newMultiChoiceItem(int viewType) {
                return new AfMultiChoiceItemViewer<CoinSuit>(R.layout.item_coinsuit) {

                    {
                        // Colour that markSelected uses to highlight the texts of the chosen row.
                        this.mSelectedColor = MineRechargeFragment.this.getResources().getColor(com.valnora.R.color.colorBlue);
                    }

                    @Override
                    protected boolean onBinding(CoinSuit data, int position, SelectStatus select) {
                        $(R.id.ltcs_facevalue).text(markSelected(data.FaceValue + " 学币", select));
                        $(R.id.ltcs_price).text(markSelected(data.getPrice() + "￥", select));
                        return true;
                    }

                    private CharSequence markSelected(String text, SelectStatus select) {
                        if (SelectStatus.SELECTED == select) {
                            // Masking with 0xffffff drops the alpha byte, so a colour of
                            // 0xFF2196F3 becomes "2196f3" for the HTML font tag.
                            String color = Integer.toHexString(0xffffff & mSelectedColor);
                            return Html.fromHtml(String.format(Locale.CHINA, "<font color=\"#%s\">%s</font>", color, text));
                        }
                        // Rows that are not selected keep plain text with no markup.
                        return text;
                    }
                };
            }

            @Override
            public boolean closeMultiChoice() {
                return false;
            }
        });
        // Row clicks go to the adapter, which under single selection moves the choice to the
        // tapped package.
        mListView.setOnItemClickListener((parent, view, position, id) -> {
            mAdapter.onItemClick(position);
        });
    }

    @BindClick(R.id.fmr_pay)
    private void onAlipayFinish() {
        if (mPayType == PayType.none) {
            makeToastShort("请先选择支付方式");
            return;
        }
        // Takes the first selected package; with single selection this is the only one.
        CoinSuit coinSuit = mAdapter.peekSelectedItems().get(0);
        // Copied into finals so the background lambdas capture fixed values.
        final float price = coinSuit.Price;
        final int coin = coinSuit.FaceValue;

        if (mPayType == PayType.alipay) {
            $.task().builder(this).wait(this, "生成订单").load(() -> {
                return $.requireBody($.service3.postPayInfoByAlipay(
                        mPayType.ordinal(), coin, "", 1, price, ""
                ).execute()).parser();
            }).loadSuccess(payinfo -> {
                AppAlipay.payV2(MineRechargeFragment.this, payinfo).loadSuccess(result -> {
                    // The balance is updated locally rather than reloaded. For example, a balance
                    // of 50 with a 100-coin package becomes 150, which is then copied into App's
                    // user info and redrawn before the event is posted.
                    mLoginUser.Coin += coin;
                    App.app().getUserInfo().Coin = mLoginUser.Coin;
                    updateInfo();
                    postEvent(new UserInfoUpdatedEvent(App.app().getUserInfo()));
                    finish();
                }).post();
            }).post();
        } else if (mPayType == PayType.wxpay) {
            $.task().builder(this).wait(this, "生成订单").load(() -> {
                return $.requireBody($.service3.postPayInfoByWxpay(
                        mPayType.ordinal(), coin, "", 1, price, ""
                ).execute()).parser();
            }).loadSuccess((WxPayOrder payInfo) -> {
                PayReq payReq = new PayReq();
                payReq.appId = payInfo.appId;
                payReq.partnerId = payInfo.partnerId;
                payReq.prepayId = payInfo.prepayId;
                payReq.nonceStr = payInfo.nonceStr;
                payReq.timeStamp = payInfo.timeStamp;
                payReq.sign = payInfo.sign;
                AppWxpay.pay(payReq, MineRechargeFragment.this)
                        .success(() -> {
                            mLoginUser.Coin += coin;
                            App.app().getUserInfo().Coin = mLoginUser.Coin;
                            updateInfo();
                            postEvent(new UserInfoUpdatedEvent(App.app().getUserInfo()));
                            finish();
                        }).post();
            }).post();
        }
    }
}
