// Stand-in for Umeng share (com.umeng.socialize): the platforms' app keys. Nothing here shares to a
// platform, so the keys are only kept.
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.EnumMap;
import java.util.Map;

public class PlatformConfig {
    static final Map<SHARE_MEDIA, String[]> KEYS = new EnumMap<>(SHARE_MEDIA.class);

    public static void setWeixin(String id, String key) {
        KEYS.put(SHARE_MEDIA.WEIXIN, new String[]{id, key});
    }

    public static void setQQZone(String id, String key) {
        KEYS.put(SHARE_MEDIA.QQ, new String[]{id, key});
    }

    public static void setSinaWeibo(String key, String secret, String redirectUrl) {
        KEYS.put(SHARE_MEDIA.SINA, new String[]{key, secret, redirectUrl});
    }
}
