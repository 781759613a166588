package com.solrilia.newdemo.activity;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
