package com.torlelin.device.instrumentation.android;

import java.io.File;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * An instrumented APK, its skeleton (installed first), and the app's package and main activity.
 */
@Getter
@AllArgsConstructor
public class InstrumentedApp {
	private final File instrumentedFile;
	private final File skeletonFile;
	private final String packageName;
	private final String mainActivity;
}
