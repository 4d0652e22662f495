package com.evdedor.game;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.evdedor.game";
  public static final String BUILD_TYPE = "release";

  public static final String VERSION_NAME = "1.0.6";

  public static final int VERSION_CODE = 100;
}
