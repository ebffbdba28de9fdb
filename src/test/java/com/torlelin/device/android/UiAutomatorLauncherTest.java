/*
 * Starts UiAutomatorLauncher threads against the device from StubDevice and checks whether the
 * instrumentation ends up running, whether the launcher flags failure, and which adb commands it
 * issued. run() passes a mutable ArrayList copy of the command and starts the thread, which
 * callers join.
 */
package com.torlelin.device.android;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class UiAutomatorLauncherTest {
	private static final String APP = "com.example.hello";

	private UiAutomatorLauncher run(AdbShell shell, UiAutomatorInstrumentation how, boolean inBackground, String... command) {
		UiAutomatorLauncher launcher = new UiAutomatorLauncher(shell, new ArrayList<>(Arrays.asList(command)), how, APP, inBackground);
		launcher.start();
		return launcher;
	}

	private boolean running(AdbShell shell) {
		return AndroidDeviceUtils.isUiAutomatorRunning(shell, APP, UiAutomatorInstrumentation.INSTRUMENT);
	}

	@Test
	void launchesInTheForegroundUntilTerminated() throws Exception {
		AdbShell shell = StubDevice.reset();
		AndroidDeviceUtils.installApk(shell, StubDevice.HELLO, false, 10000);
		UiAutomatorLauncher launcher = run(shell, UiAutomatorInstrumentation.INSTRUMENT, false,
				"shell", "am", "instrument", "-w", APP + "/.Server");
		// Polls up to 100 times at 50 ms, about 5 seconds, until the foreground instrumentation
		// shows as running.
		for (int i = 0; i < 100 && !running(shell); i++) {
			Thread.sleep(50);
		}
		assertTrue(running(shell));
		launcher.terminate();
		launcher.join(5000);
		assertFalse(launcher.isAlive());
		assertFalse(launcher.failed);
		assertFalse(running(shell));
	}

	@Test
	void failsWhenTheOutputHasANullPointerException() throws Exception {
		// the device names the component it can't find, here one named after the exception
		UiAutomatorLauncher launcher = run(StubDevice.reset(), UiAutomatorInstrumentation.INSTRUMENT, false,
				"shell", "am", "instrument", "-w", APP + "/java.lang.NullPointerException");
		launcher.join(5000);
		assertTrue(launcher.failed);
	}

	@Test
	void retriesInTheBackgroundWithoutTheLastArgumentWhenNotRunning() throws Exception {
		AdbShell shell = StubDevice.reset();
		// Nothing runs after the background launch, so the launcher checks pidof uiautomator and
		// reruns the command without --nohup, as the last three log lines show.
		run(shell, UiAutomatorInstrumentation.RUNTEST, true, "shell", "uiautomator", "runtest", "s.jar", "--nohup").join(5000);
		assertTrue(StubDevice.log().endsWith("uiautomator runtest s.jar --nohup\n"
				+ "-s emulator-5554 shell pidof uiautomator\n-s emulator-5554 shell uiautomator runtest s.jar\n"));

		AndroidDeviceUtils.installApk(shell, StubDevice.HELLO, false, 10000);
		run(shell, UiAutomatorInstrumentation.INSTRUMENT, true, "shell", "am", "instrument", APP + "/.Server").join(5000);
		// With the app installed the instrumentation is running, so the command appears once in
		// the log and is not retried.
		assertEquals(1, StubDevice.log().split("instrument").length - 1);
		assertTrue(running(shell));
	}
}
