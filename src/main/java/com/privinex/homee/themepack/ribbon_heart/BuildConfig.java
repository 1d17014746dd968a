package com.privinex.homee.themepack.ribbon_heart;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
