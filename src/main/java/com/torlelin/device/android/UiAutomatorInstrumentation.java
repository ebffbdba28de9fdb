package com.torlelin.device.android;

/**
 * How uiautomator is started on the device, which names the process it runs under.
 */
public enum UiAutomatorInstrumentation {
	/** uiautomator runtest: the process is named uiautomator. */
	RUNTEST,
	/** am instrument: the process is the test package's. */
	INSTRUMENT
}
