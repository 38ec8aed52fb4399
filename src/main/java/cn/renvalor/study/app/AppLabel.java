/*
 * Reads display strings from app metadata, each falling back along a chain when unset or empty:
 * share detail, share title, app title, configured name, then the app's own name.
 */
package cn.renvalor.study.app;

import android.text.TextUtils;

public class AppLabel {
    /**
     * 获取配置的程序名称  未配置则为程序名称
     */
    public String getAppName() {
        String value = App.app().getMetaData("STRING_APP_NAME", "");
        return TextUtils.isEmpty(value) ? App.app().getAppName() : value;
    }

    /**
     * 获取配置的程序标题  未配置则调用 getAppName
     */
    public String getAppTitle() {
        String value = App.app().getMetaData("STRING_APP_TITLE", "");
        return TextUtils.isEmpty(value) ? getAppName() : value;
    }

    /**
     * 获取配置的机构名称
     */
    public String getOrganName() {
        // Organ name and tech have no fallback and give an empty string when unset.
        return App.app().getMetaData("STRING_ORGAN_NAME", "");
    }

    /**
     * 获取配置的 STRING_ORGAN_TECH 值
     */
    public String getOrganTech() {
        return App.app().getMetaData("STRING_ORGAN_TECH", "");
    }

    /**
     * 获取统一分享标题 默认调用 getAppTitle
     */
    public String getStringShareTitle() {
        String value = App.app().getMetaData("STRING_SHARE_TITLE", "");
        return TextUtils.isEmpty(value) ? getAppTitle() : value;
    }

    /**
     * 获取统一分享详情 默认调用 getStringShareTitle
     */
    public String getStringShareDetail() {
        // Example: with only STRING_APP_NAME set to X, detail, share title and title all resolve
        // to X.
        String value = App.app().getMetaData("STRING_SHARE_DETAIL", "");
        return TextUtils.isEmpty(value) ? getStringShareTitle() : value;
    }
}
