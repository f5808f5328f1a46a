package com.zaldefen.livewall;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
