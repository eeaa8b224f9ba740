package com.talririo.DoubiAgent;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
