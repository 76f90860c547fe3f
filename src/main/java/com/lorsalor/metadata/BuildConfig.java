package com.lorsalor.metadata;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
