package com.zennora.android.aggiustami2882;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
