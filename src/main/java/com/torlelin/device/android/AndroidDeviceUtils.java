package com.torlelin.device.android;

import java.io.File;

import org.apache.log4j.Logger;

/**
 * Package and process operations on a device over adb.
 */
public class AndroidDeviceUtils {
	private static Logger _log = Logger.getLogger(AndroidDeviceUtils.class);

	private AndroidDeviceUtils() {
	}

	/** The device-side helper APKs, bin/apk under the working folder. */
	public static File getApkDir() {
		return new File("bin", "apk");
	}

	/** Returns true when adb reports Success; a replace keeps the installed app's data. */
	public static boolean installApk(AdbShell shell, String path, boolean replace, long timeoutMs) {
		String result = replace ? shell.executeWithTimeout(timeoutMs, "install", "-r", path)
				: shell.executeWithTimeout(timeoutMs, "install", path);
		_log.info("install " + path + ": " + result.trim());
		return result.contains("Success");
	}

	/** Without removeData, pm keeps the app's data and cache (-k). */
	public static boolean uninstallPackage(AdbShell shell, String packageName, boolean removeData) {
		String result = removeData ? shell.execute("shell", "pm", "uninstall", packageName)
				: shell.execute("shell", "pm", "uninstall", "-k", packageName);
		_log.info("uninstall " + packageName + ": " + result.trim());
		return result.contains("Success");
	}

	/**
	 * True when the uiautomator process runs: under uiautomator runtest it is named uiautomator,
	 * under instrumentation it is the package's own.
	 */
	public static boolean isUiAutomatorRunning(AdbShell shell, String packageName, UiAutomatorInstrumentation instrumentation) {
		String process = instrumentation == UiAutomatorInstrumentation.INSTRUMENT ? packageName : "uiautomator";
		return isProcessRunning(shell, process);
	}

	/** True when the device has a process of that name (pidof). */
	public static boolean isProcessRunning(AdbShell shell, String process) {
		return !shell.execute("shell", "pidof", process).trim().isEmpty();
	}
}
