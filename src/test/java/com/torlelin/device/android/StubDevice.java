package com.torlelin.device.android;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;

/** The stubs/adb device, reset for each test; the calls it got are read back from its adb.log. */
final class StubDevice {
	static final String HELLO = new File("src/test/resources/apk/hello.apk").getAbsolutePath();
	static final File DIR = new File(System.getenv("ADB_STUB_DIR"));

	static AdbShell reset() throws IOException {
		FileUtils.deleteDirectory(DIR);
		return new AdbShell("emulator-5554");
	}

	static String log() throws IOException {
		return FileUtils.readFileToString(new File(DIR, "adb.log"), StandardCharsets.UTF_8);
	}
}
