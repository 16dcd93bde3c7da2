package jp.zalleno.android.fishgarden;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
