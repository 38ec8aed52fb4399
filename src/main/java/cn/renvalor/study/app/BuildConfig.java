package cn.renvalor.study.app;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "cn.renvalor.study.zkt";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "zkt";
  public static final int VERSION_CODE = 30400;
  public static final String VERSION_NAME = "3.4.0";
}
