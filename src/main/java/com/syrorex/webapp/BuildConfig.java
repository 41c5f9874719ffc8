package com.syrorex.webapp;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
