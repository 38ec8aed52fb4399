/*
 * Lists the payment methods, with none first so its ordinal is 0.
 */
package cn.renvalor.study.constant;

public enum PayType {
    none, alipay,wxpay
}
