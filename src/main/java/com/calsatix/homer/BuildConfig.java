package com.calsatix.homer;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
