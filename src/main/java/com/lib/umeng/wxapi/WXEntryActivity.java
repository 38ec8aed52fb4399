package com.lib.umeng.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

/**
 * WeChat delivers callbacks to an activity named wxapi.WXEntryActivity, so the name and package
 * must stay; all handling is inherited.
 */
public class WXEntryActivity extends WXCallbackActivity {
}
