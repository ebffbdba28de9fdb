/*
 * Pairs a launched process with a future for its output. Both stay null until set, and
 * UiAutomatorLauncher reads the output and destroys the process.
 */
package com.torlelin.device.android;

import java.util.concurrent.Future;

public class UiAutomatorProcess {
	public Process process = null;
	public Future<String> output = null;
}
