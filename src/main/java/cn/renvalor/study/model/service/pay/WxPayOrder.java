package cn.renvalor.study.model.service.pay;

/**
 * 微信支付订单：服务端为一次微信支付生成的参数，原样填入 PayReq
 */
public class WxPayOrder {
    public String appId;        /* 应用编号 */
    public String partnerId;    /* 商户号 */
    public String prepayId;     /* 预支付交易会话编号 */
    public String nonceStr;     /* 随机串 */
    public String timeStamp;    /* 时间戳 */
    public String sign;         /* 签名 */
}
