package com.lorlanix.deliva.community;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
