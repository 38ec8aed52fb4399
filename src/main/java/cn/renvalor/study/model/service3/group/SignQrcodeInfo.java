/*
 * Sign-in or sign-out QR code info: an expiry time text and the code's name.
 */
package cn.renvalor.study.model.service3.group;

public class SignQrcodeInfo {

    // 二维码过期时间
    public String StartEndTimeName;
    // 签到签退二维码名称
    public String SignName;
}
