package com.WelteDex;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
