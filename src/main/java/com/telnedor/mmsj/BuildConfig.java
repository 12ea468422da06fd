package com.telnedor.mmsj;

public final class BuildConfig {
	    public static final boolean DEBUG = false;
}
