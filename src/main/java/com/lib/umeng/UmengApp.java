package com.lib.umeng;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.andframe.activity.AfFragmentActivity;
import com.andframe.annotation.interpreter.LayoutBinder;
import com.andframe.api.Cacher;
import com.andframe.api.pager.PagerManager;
import com.andframe.application.AfApp;
import com.andframe.exception.AfExceptionHandler;
import com.andframe.exception.AfExceptionWrapper;
import com.andframe.impl.pager.AfPagerManager;
import com.valnora.$;
import com.valnora.application.ApApp;
import com.valnora.impl.ApExceptionHandler;
import com.lib.umeng.event.NewGroupMsgEvent;
import com.lib.umeng.event.NewMsgEvent;
import com.lib.umeng.event.NewNewsMsgEvent;
import com.lib.umeng.model.MessageCount;
import com.orhanobut.logger.Logger;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;
import com.umeng.socialize.Config;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;
import com.vivo.push.model.UPSNotificationMessage;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.android.agoo.huawei.HuaWeiRegister;
import org.android.agoo.mezu.MeizuRegister;
import org.android.agoo.vivo.VivoRegister;
import org.android.agoo.xiaomi.MiPushRegistar;

public class UmengApp extends ApApp {

    protected Cacher cacher;
    private String mDeviceToken;
    protected MessageCount messageCount = new MessageCount();

    public String getDeviceToken() {
        return mDeviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        mDeviceToken = deviceToken;
    }


    public static UmengApp getUApp() {
        return (UmengApp) get();
    }

    @Override
    protected void initApp() throws Exception {
        cacher = $.cache(getClass().getName());
        super.initApp();
        initUmengAnalytics();
        initUmengShare();
        initUmengPush();
        initUmengSystemPush();
    }

    private void initUmengSystemPush() {
        String meizuAppId = getMetaData("THIRD_MEIZU_APPID", "");
        String meizuAppKey = getMetaData("THIRD_MEIZU_APPKEY", "");
        String mipushId = getMetaData("THIRD_XIAOMI_APPID", "");
        String mipushKey = getMetaData("THIRD_XIAOMI_APPKEY", "");

        VivoRegister.register(this);
        HuaWeiRegister.register(this);
        MiPushRegistar.register(this, mipushId, mipushKey);
        MeizuRegister.register(this, meizuAppId, meizuAppKey);
    }

    @Override
    public AfExceptionHandler newExceptionHandler() {
        return new ApExceptionHandler() {
            @Override
            public void onHandleException(Throwable ex, String method, String detail) {
                super.onHandleException(ex, method, detail);
                MobclickAgent.reportError(AfApp.get(), new AfExceptionWrapper(method, ex));
            }

            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                super.uncaughtException(thread, ex);
                MobclickAgent.reportError(AfApp.get(), new AfExceptionWrapper("框架外异常", ex));
            }
        };
    }

    private void initOppoPush() {
    }

    private void initVivoPush() {
    }

    public void onVivoMessageClicked(UPSNotificationMessage msg){
    }

    public interface MessageCountUpdater {
        MessageCount update(MessageCount messageCount);
    }

    public void updateMessageCount(MessageCountUpdater updater) {
        messageCount = updater.update(messageCount);
        cacher.put(messageCount.userId, messageCount);
        ShortcutBadger.applyCount(this, messageCount.getTotalCount());
    }

    protected void loadMessageCount(String userId) {
        messageCount = cacher.get(userId, new MessageCount(), MessageCount.class);
        if (messageCount != null) {
            messageCount.userId = userId;
        }
    }

    public MessageCount getMessageCount() {
        return messageCount;
    }

    protected void onMessageNewsClick(UMessage msg, String newsId) {

    }

    public void startForeground() {

    }

    private void initUmengPush() {
        PushAgent.DEBUG = isDebug();
        PushAgent mPushAgent = PushAgent.getInstance(getApp());
        mPushAgent.setResourcePackageName("com.lib.umeng");

        //自定义行为
        UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler() {
            @Override
            public void dealWithCustomAction(Context context, UMessage msg) {
                Logger.i("setNotificationClickHandler-" + msg);
                String MsgType = "" + msg.extra.get("MsgType");
                if (MsgType.matches("[1-3]")) {
                    if (String.valueOf(3).equals(MsgType)) {//资讯消息
                        String newsId = msg.extra.get("DataId");
                        onMessageNewsClick(msg, newsId);
                    }
                }
            }
        };
        //使用自定义的NotificationHandler
        mPushAgent.setNotificationClickHandler(notificationClickHandler);
        UmengMessageHandler messageHandler = new UmengMessageHandler() {
            @Override
            public void dealWithCustomMessage(final Context context, final UMessage uMessage) {
                Logger.i("dealWithCustomMessage-" + uMessage);
            }

            @Override
            public void dealWithNotificationMessage(Context context, UMessage uMessage) {
                super.dealWithNotificationMessage(context, uMessage);
                Logger.i("dealWithNotificationMessage-" + uMessage);
                String MsgType = "" + uMessage.extra.get("MsgType");
                if (MsgType.matches("[1-3]")) {
                    updateMessageCount(new MessageCountUpdater() {
                        @Override
                        public MessageCount update(MessageCount messageCount) {
                            if (String.valueOf(1).equals(MsgType)) {
                                messageCount.MyNewMsgCount++;
                                $.event().post(new NewMsgEvent(uMessage, messageCount));
                            } else if (String.valueOf(2).equals(MsgType)) {
                                String groupId = uMessage.extra.get("GroupId");
                                messageCount.addGroupMessage(groupId, 1);
                                $.event().post(new NewGroupMsgEvent(uMessage, messageCount, groupId));
                            } else if (String.valueOf(3).equals(MsgType)) {
                                String newsId = uMessage.extra.get("DataId");
                                messageCount.NewsMsgCount++;
                                $.event().post(new NewNewsMsgEvent(uMessage, messageCount, newsId));
                            }
                            return messageCount;
                        }
                    });
                }
            }
        };
        //使用自定义的消息handler
        mPushAgent.setMessageHandler(messageHandler);

        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                PushAgent.getInstance(activity).onAppStart();
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }

        });
        PushAgent.getInstance(this).register(new IUmengRegisterCallback() {

            @Override
            public void onSuccess(String deviceToken) {
                //注册成功会返回device token
                UmengApp.this.mDeviceToken = deviceToken;
                Logger.i("友盟推送注册成功：deviceToken：-------->  " + deviceToken);
            }

            @Override
            public void onFailure(String s, String s1) {
                Logger.i("友盟推送注册失败：-------->  " + "s:" + s + ",s1:" + s1);
            }
        });
    }

    private void initUmengAnalytics() {
        UMConfigure.setLogEnabled(isDebug());
        UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, getMetaData("UMENG_SECRET"));
        MobclickAgent.setSessionContinueMillis(30 * 1000);
        //关闭Activity自动统计，页面由onPageStart/onPageEnd手动统计
        MobclickAgent.openActivityDurationTrack(false);
        MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
    }

    /**
     * <!--友盟分享-->
     */
    private void initUmengShare() {
        Config.isUmengQQ = false;
        Config.isUmengWx = false;
        Config.isUmengSina = false;
        Config.isJumptoAppStore = true;
        PlatformConfig.setWeixin(getMetaData("THIRD_WEIXIN_APPID"), getMetaData("THIRD_WEIXIN_APPKEY"));
        PlatformConfig.setQQZone(getMetaData("THIRD_TENCENT_APPID"), getMetaData("THIRD_TENCENT_APPKEY"));
        PlatformConfig.setSinaWeibo(getMetaData("THIRD_WEIBO_APPID"), getMetaData("THIRD_WEIBO_APPKEY")
                , "http://open.weibo.com/apps/" + getMetaData("THIRD_WEIBO_APPID") + "/privilege/oauth");
        UMShareAPI.get(this);
    }

    protected void onUserSignIn(String userId) {
        MobclickAgent.onProfileSignIn(userId);
    }

    protected void onUserSignOff() {
        MobclickAgent.onProfileSignOff();
    }

    @Override
    public PagerManager newPagerManager() {
        return new AfPagerManager() {

            @Override
            public void onActivityResume(Activity activity) {
                super.onActivityResume(activity);
                String name = null;
                if (activity instanceof AfFragmentActivity) {
                    int layout = LayoutBinder.getBindLayoutId(((AfFragmentActivity) activity).getFragmentClazz(), activity);
                    if (layout != -1 && layout != 0) {
                        try {
                            name = activity.getResources().getResourceEntryName(layout);
                        } catch (Throwable e) {
                            //SKIP
                        }
                    }
                }
                if (name == null) {
                    int layout = LayoutBinder.getBindLayoutId(activity);
                    if (layout != -1 && layout != 0) {
                        try {
                            name = activity.getResources().getResourceEntryName(layout);
                        } catch (Throwable e) {
                            //SKIP
                        }
                    }
                }
                if (name == null) {
                    name = activity.getLocalClassName();
                }
                MobclickAgent.onPageStart(name);
                Logger.t("UMLog").i("MobclickAgent.onPageStart(activity:%s)", name);
                MobclickAgent.onResume(activity);
                Logger.t("UMLog").i("MobclickAgent.onResume(activity)=" + activity.getLocalClassName());
            }

            @Override
            public void onActivityPause(Activity activity) {
                super.onActivityPause(activity);
                MobclickAgent.onPause(activity);
                Logger.t("UMLog").i("MobclickAgent.onPause(activity)=" + activity.getLocalClassName());
                String name = null;
                if (activity instanceof AfFragmentActivity) {
                    int layout = LayoutBinder.getBindLayoutId(((AfFragmentActivity) activity).getFragmentClazz(), activity);
                    if (layout != -1 && layout != 0) {
                        try {
                            name = activity.getResources().getResourceEntryName(layout);
                        } catch (Throwable e) {
                            //SKIP
                        }
                    }
                }
                if (name == null) {
                    int layout = LayoutBinder.getBindLayoutId(activity);
                    if (layout != -1 && layout != 0) {
                        try {
                            name = activity.getResources().getResourceEntryName(layout);
                        } catch (Throwable e) {
                            //SKIP
                        }
                    }
                }
                if (name == null) {
                    name = activity.getLocalClassName();
                }
                MobclickAgent.onPageEnd(name);
                Logger.t("UMLog").i("MobclickAgent.onPageEnd(activity:%s)", name);
            }

        };
    }


}
