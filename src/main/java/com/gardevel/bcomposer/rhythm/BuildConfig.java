package com.gardevel.bcomposer.rhythm;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
