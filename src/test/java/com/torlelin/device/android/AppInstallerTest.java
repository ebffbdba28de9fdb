/*
 * Tests AppInstaller with adb calls routed to the StubDevice shell and APK paths used as given.
 * The tests cover a plain install and uninstall, and an instrumented install that puts the
 * skeleton on first and retries once. They also check that version 2 apps are never instrumented
 * and what error is reported after one retry. The last test reads the instrumentation config from
 * a folder.
 */
package com.torlelin.device.android;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torlelin.device.AppData;
import com.torlelin.device.instrumentation.android.InstrumentationConfig;
import com.torlelin.image.agent.InternalException;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AppInstallerTest {
	@TempDir
	Path dir;

	/**
	 * runAdb sends every command, with its timeout, to the given stub shell. resolveApkPath
	 * returns the path as given, so test files install from where they are. The shell may be null
	 * when no adb call is made.
	 */
	private AppInstaller installer(AdbShell shell) {
		return new AppInstaller() {
			@Override
			protected String runAdb(long timeoutMs, String... args) {
				return shell.executeWithTimeout(timeoutMs, args);
			}

			@Override
			protected String resolveApkPath(String apkFile) {
				return apkFile;
			}
		};
	}

	private boolean installed(AdbShell shell) {
		return shell.execute("shell", "pm", "path", "com.example.hello").contains("package:");
	}

	@Test
	void installsAndUninstallsAnApk() throws Exception {
		AdbShell shell = StubDevice.reset();
		AppInstaller installer = installer(shell);
		AppData app = new AppData(new File(StubDevice.HELLO), 1, null);
		// The result is "package/activity". Without instrumentation the activity part is "null".
		assertEquals("com.example.hello/null", installer.prepareAndInstallWithActivity(app, false, true, null));
		assertTrue(installed(shell));
		assertTrue(installer.uninstallApp("com.example.hello", false));
		assertFalse(installed(shell));
	}

	@Test
	void installsTheInstrumentedAppAfterItsSkeletonRetryingOnce() throws Exception {
		AdbShell shell = StubDevice.reset();
		// The three lines of the pm file are read as the three config versions, as the last test
		// shows.
		Files.write(dir.resolve("pm"), "1\n2\n3\n".getBytes());
		// before Android 9 an install without -r does not replace
		FileUtils.writeStringToFile(new File(StubDevice.DIR, "build.prop"), "ro.build.version.sdk=27\n", StandardCharsets.UTF_8);
		// The result now names the main activity, because the install was instrumented.
		AppData app = new AppData(new File(StubDevice.HELLO), 1, null);
		assertEquals("com.example.hello/com.example.hello.MainActivity",
				installer(shell).prepareAndInstallWithActivity(app, true, false, dir.toString()));
		String log = StubDevice.log();
		// The skeleton a.hello.apk must be logged before the app's own hello.apk.
		assertTrue(log.indexOf("/a.hello.apk") < log.indexOf("/hello.apk"));
		// the skeleton holds the package, so the first install fails and the retry replaces it
		assertEquals(2, log.split("install /tmp/\\S+/hello.apk").length - 1);
		assertTrue(installed(shell));
	}

	@Test
	void neverInstrumentsVersion2Apps() throws Exception {
		AdbShell shell = StubDevice.reset();
		AppData app = new AppData(new File(StubDevice.HELLO), 2, null);
		// Even with instrumentation asked for, version 2 gives "/null" and installs no skeleton.
		assertEquals("com.example.hello/null", installer(shell).prepareAndInstallWithActivity(app, true, true, null));
		assertFalse(StubDevice.log().contains("a.hello.apk"));
	}

	@Test
	void reportsTheFailureAfterOneRetry() throws Exception {
		AdbShell shell = StubDevice.reset();
		// A file that is not an APK makes the stub's install fail with a parse error.
		File bad = Files.write(dir.resolve("bad.apk"), "not an apk".getBytes()).toFile();
		AppData app = new AppData(bad, 1, null);
		InternalException e = assertThrows(InternalException.class,
				() -> installer(shell).prepareAndInstallWithActivity(app, false, true, null));
		// The exception message is the stub's failure code and the file path.
		assertEquals("INSTALL_PARSE_FAILED_NOT_APK: Failed to parse " + bad, e.getMessage());
		// Two "install -r" commands are the first try and its single retry, after which the
		// exception is thrown.
		assertEquals(2, StubDevice.log().split("install -r ").length - 1);
	}

	@Test
	void readsTheInstrumentationConfig() throws Exception {
		Files.write(dir.resolve("pm"), "4.1\n2.0\n1.3\n".getBytes());
		// The expected path is the canonical path of "fl" in the folder. Passing null as the shell
		// works because reading the config runs no adb command.
		assertEquals(new InstrumentationConfig(dir.resolve("fl").toFile().getCanonicalPath(), "4.1", "2.0", "1.3"),
				installer(null).readInstrumentationConfig(dir.toString()));
	}
}
