package com.torlelin.device.instrumentation.android;

import java.io.File;

import lombok.Getter;

/**
 * An instrumented app, prebuilt or not, with the re-signed APK when one was made (else null).
 */
@Getter
public class InstrumentationResult extends InstrumentedApp {
	private final boolean prebuilt;
	private final File signedApk;

	public InstrumentationResult(File instrumentedFile, File skeletonFile, String packageName,
			String mainActivity, boolean prebuilt, File signedApk) {
		super(instrumentedFile, skeletonFile, packageName, mainActivity);
		this.prebuilt = prebuilt;
		this.signedApk = signedApk;
	}
}
