package com.daltalin.yuxiang.activity;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
