// Stand-in for Umeng share (com.umeng.socialize): switches the app sets at start-up.
package com.umeng.socialize;

public class Config {
    public static boolean isUmengQQ = true;
    public static boolean isUmengWx = true;
    public static boolean isUmengSina = true;
    public static boolean isJumptoAppStore = false;
}
