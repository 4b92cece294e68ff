package com.privodex.Quraan;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
