package com.calnomex.piratehero.wp;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
