/*
 * Installs an APK on a device over adb, and can instrument it first. prepareAndInstallWithActivity
 * resolves the package name, uninstalls the app and its test package, installs a skeleton APK if
 * one exists, then installs the main APK with one uninstall-and-retry. It returns
 * "package/activity". Subclasses supply the transport through runAdb and map paths through
 * resolveApkPath, so this class holds no device state of its own.
 */
package com.torlelin.device.android;

import com.torlelin.device.AppData;
import com.torlelin.device.instrumentation.android.AndroidInstrumentation;
import com.torlelin.device.instrumentation.android.InstrumentationConfig;
import com.torlelin.device.instrumentation.android.InstrumentationUtils;
import com.torlelin.device.instrumentation.android.InstrumentedApp;
import com.torlelin.image.agent.InternalException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

public abstract class AppInstaller {
	private static Logger log = Logger.getLogger(AppInstaller.class);

	/**
	 * The same three-minute limit covers every install and uninstall adb call in this class.
	 */
	private static final long INSTALL_TIMEOUT_MS = 3 * 60 * 1000; // 3 min

	/* Public methods */

	public String prepareAndInstall(AppData appData,
			boolean instrument, boolean shouldReplace) {
		// Passing a null root dir means instrument() gets a null config.
		return prepareAndInstallWithActivity(appData, instrument, shouldReplace, null);
	}

	public String prepareAndInstallWithActivity(AppData appData,
			boolean instrument, boolean shouldReplace, String instrumentationRootDir) {
		String fname = null, skeleton = null, appPackage = null, inActivity = null;
		InstrumentedApp inst = null;
		File apkFile = appData.getFile();
		try {
			// A refresh failure is ignored, so the file, package and version are read from
			// whatever appData already holds.
			appData.refresh();
		} catch (Exception e1) {
		}
		fname = apkFile.getAbsolutePath();
		// The default skeleton is a sibling file named "a." plus the APK name, e.g. app.apk gives
		// a.app.apk. If it does not exist, the skeleton step only logs a warning.
		skeleton = new File(apkFile.getParentFile(), "a." + apkFile.getName()).getAbsolutePath();
		appPackage = appData.getPackageName();
		// Version 2 apps are never instrumented, whatever the caller asked for.
		if (appData.getVersion() == 2) {
			instrument = false;
		}
		if (!new File(fname).exists()) {
			throw new RuntimeException("File not found: " + fname);
		}
		String installation = fname;
		if (instrument) {
			try {
				InstrumentationConfig config = null;
				if (instrumentationRootDir != null) {
					config = readInstrumentationConfig(instrumentationRootDir);
				}
				inst = AndroidInstrumentation.instrument(null, fname, true,
						appData.getOptions(), 0, config);
				installation = inst.getInstrumentedFile().getAbsolutePath();
				appPackage = inst.getPackageName();
				skeleton = inst.getSkeletonFile().getAbsolutePath();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		// If neither appData nor instrumentation gave a package, it is read from the APK itself. A
		// failure there leaves it null, which skips the uninstall step.
		if (appPackage == null) {
			try {
				appPackage = InstrumentationUtils.readApkInfo(new File(fname), false).packageName;
			} catch (Exception e) {
			}
		}
		if (appPackage != null) {
			// Replacing keeps data, because -k is used when removeProfile is false. A fresh
			// install removes the profile too.
			uninstallAppWithOptions(appPackage, false, !shouldReplace);
			uninstallAppWithOptions(
					InstrumentationUtils.getTestPackage(appPackage), false,
					!shouldReplace);
		}
		if (skeleton != null && new File(skeleton).exists()) {
			log.info("Installing skeleton: " + skeleton);
			String result = installApk(skeleton, shouldReplace);
			if (result != null) {
				throw new InternalException(null,
						"Failed to install the instrumented application: "
								+ skeleton
								+ (result != null ? ", cause: " + result : ""),
						InternalException.OPERATION_FAILURE);
			}
		} else {
			log.warn("Skeleton doesn't exist: " + skeleton);
		}
		// If the first install fails, the package named inside the original APK is uninstalled and
		// the install is tried once more. A second failure throws with adb's reason.
		String reason = installApk(installation, shouldReplace);
		if (reason != null) {
			try {
				uninstallAppWithOptions(
						InstrumentationUtils.readApkInfo(new File(fname), false).packageName,
						false, !shouldReplace);
			} catch (Exception e) {
			}
			reason = installApk(installation, shouldReplace);
			if (reason != null) {
				throw new InternalException(null, reason,
						InternalException.OPERATION_FAILURE);
			}
		}
		if (instrument && inst!=null) {
			appPackage = inst.getPackageName();
			inActivity = inst.getMainActivity();
		}
		// Without instrumentation, inActivity stays null, so the result reads e.g.
		// "com.example.app/null". If no package was found, it reads "null/null".
		return appPackage + "/" + inActivity;
	}
	
	public InstrumentationConfig readInstrumentationConfig(String dir) throws IOException {
		File libDir = new File(dir, "fl");
		String libUrl = libDir.getCanonicalPath();
		//version properties
		List<String> instrVer = Files.readAllLines(new File(dir, "pm").toPath());
		String argumentsVersion = instrVer.get(0);
		String resignVersion =  instrVer.get(1);
		String d2oVersion =  instrVer.get(2);
		return new InstrumentationConfig(libUrl, argumentsVersion, resignVersion, d2oVersion);
	}
	

	/**
	 * Returns null for success and a reason string otherwise. Output containing "Success" is
	 * success. Output like "Failure [X]" returns X. Any other output is also treated as success.
	 * An exception returns a message built from it.
	 */
	protected String installApk(String apkFile, boolean shouldReplace) {
		try {
            apkFile = resolveApkPath(apkFile);
			String result = null;
			if (shouldReplace) {
				result = runAdb(INSTALL_TIMEOUT_MS, "install", "-r",
						apkFile);

			} else {
				result = runAdb(INSTALL_TIMEOUT_MS, "install",
						apkFile);
			}
			if (result.contains("Success")) {
				return null;
			}
			Pattern failurePattern = Pattern.compile("Failure\\s+\\[(.*)\\]");
			Matcher matcher = failurePattern.matcher(result);
			if (matcher.find()) {
				log.error("Got error when trying to install apk: "
						+ matcher.group(1));
				return matcher.group(1);
			} else {
				return null;
			}

		} catch (Exception e) {
			log.error("Exception caught", e);
			return "Failed to install application " + e.getMessage();
		}

	}

	/* uninstall application */
	public boolean uninstallApp(String appPackage, boolean disableAlert) {
		return uninstallAppWithOptions(appPackage, disableAlert, true);
	}

	/**
	 * The test package is removed first, then the app itself. Only an exception gives false; the
	 * adb output is not checked, so an uninstall of an absent package still returns true.
	 */
	public boolean uninstallAppWithOptions(String appPackage,
			boolean disableAlert, boolean removeProfile) {
		String result = null;
		try {
			log.info("Uninstall: " + appPackage);
			if (removeProfile) {
				result = runAdb(INSTALL_TIMEOUT_MS, "shell", "pm",
						"uninstall", InstrumentationUtils.getTestPackage(appPackage));
				result = runAdb(INSTALL_TIMEOUT_MS, "shell", "pm",
						"uninstall", appPackage);
			} else {
				result = runAdb(INSTALL_TIMEOUT_MS, "shell", "pm",
						"uninstall", "-k", InstrumentationUtils.getTestPackage(appPackage));
				result = runAdb(INSTALL_TIMEOUT_MS, "shell", "pm",
						"uninstall", "-k", appPackage);
			}
		} catch (Exception e) {
			log.error("Exception caught", e);
			return false;
		}
		
		return true;
	}

	/**
	 * Both hooks are called with the arguments shown. runAdb must return non-null output, because
	 * installApk calls contains on the result directly.
	 */
	protected abstract String runAdb(long timeoutMs, String... args);
	protected abstract String resolveApkPath(String apkFile);

}
