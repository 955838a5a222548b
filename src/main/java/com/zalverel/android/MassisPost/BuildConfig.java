package com.zalverel.android.MassisPost;

public final class BuildConfig {
	public static final boolean DEBUG = false;
	public static final String APPLICATION_ID = "com.ml.MassisPost";
	public static final String BUILD_TYPE = "release";
	public static final int VERSION_CODE = 20250702;
	public static final String VERSION_NAME = "1.6";
	public static final String PIANO_AID = "";
	public static final String PIANO_SECRET = "";
	public static final boolean ENABLE_TEST_FACEBOOK_ADS = false;
}
