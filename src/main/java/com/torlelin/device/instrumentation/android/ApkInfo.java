package com.torlelin.device.instrumentation.android;

/**
 * An APK's package and launcher activity (null when not asked for or absent).
 */
public class ApkInfo {
	public String packageName;
	public String activityName;
}
