package com.obmeza.birthdaywisher;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
