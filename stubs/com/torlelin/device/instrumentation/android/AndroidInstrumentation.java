// Stand-in for APK instrumentation (rewriting an APK with the product's agent, not had here).
package com.torlelin.device.instrumentation.android;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * The instrumented APK and its skeleton are written as plain copies, and the APK's package and main
 * activity are reported.
 */
public class AndroidInstrumentation {

	private AndroidInstrumentation() {
	}

	/**
	 * Writes outDir/name.apk and its skeleton outDir/a.name.apk; a null outDir is a new temporary
	 * folder. The options, flags and config change nothing here.
	 */
	public static InstrumentationResult instrument(File outDir, String apkPath, boolean overwrite,
			String options, int flags, InstrumentationConfig config) throws IOException {
		File apk = new File(apkPath);
		ApkInfo info = InstrumentationUtils.readApkInfo(apk, true);
		File dir = outDir != null ? outDir : Files.createTempDirectory("instrumented").toFile();
		File instrumented = new File(dir, apk.getName());
		File skeleton = new File(dir, "a." + apk.getName());
		StandardCopyOption[] copyOptions = overwrite ? new StandardCopyOption[] {StandardCopyOption.REPLACE_EXISTING}
				: new StandardCopyOption[0];
		Files.copy(apk.toPath(), instrumented.toPath(), copyOptions);
		Files.copy(apk.toPath(), skeleton.toPath(), copyOptions);
		return new InstrumentationResult(instrumented, skeleton, info.packageName, info.activityName, false, null);
	}

	/** As above; the keystore changes nothing here either. */
	public static InstrumentationResult instrument(File outDir, String apkPath, boolean overwrite,
			String options, int flags, KeystoreInfo keystore) throws IOException {
		return instrument(outDir, apkPath, overwrite, options, flags, (InstrumentationConfig) null);
	}
}
