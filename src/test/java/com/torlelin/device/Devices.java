/*
 * Shared fixtures for the device tests. reset wipes the stub device folder named by ADB_STUB_DIR
 * and the repository folder beside it. It then writes a settings file that points
 * APPLICATIONS_FOLDER at that repository, starts the session from that file, clears the cached
 * repository entries and returns a handle for emulator-5554. The other helpers fill the repository
 * and the stub's build.prop, read the stub's adb log, build CommandParams and assert
 * InternalException cause ids. FlakyDevice makes the first install and the first activity start
 * fail.
 */
package com.torlelin.device;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.torlelin.device.android.AndroidDeviceHandle;
import com.torlelin.image.agent.InternalException;
import com.torlelin.image.agent.commands.CommandParams;
import com.torlelin.imagestudio.apps.ApplicationRepository;
import com.torlelin.imagestudio.model.ImageStudioSession;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.reflect.FieldUtils;
import org.junit.jupiter.api.function.Executable;

/** The stubs/adb device and the settings, reset for each test; the repository is a folder beside it. */
final class Devices {
    /**
     * Absolute paths keep the APK locations valid whatever folder the code under test resolves
     * paths from.
     */
    static final String HELLO = new File("src/test/resources/apk/hello.apk").getAbsolutePath();
    static final String CHROME = new File("src/test/resources/apk/chrome.apk").getAbsolutePath();
    static final String PKG = "com.example.hello";
    /**
     * ADB_STUB_DIR must be set, because new File(null) throws NullPointerException and this class
     * would fail to initialise.
     */
    static final File DIR = new File(System.getenv("ADB_STUB_DIR"));
    static final File REPO = new File(DIR.getParentFile(), "repository");

    /** Resets the device, empties the repository and writes the settings (key=value lines). */
    static AndroidDeviceHandle reset(String settings) throws IOException {
        // Deleting the stub folder drops installs, the adb log, build.prop and any "running" file
        // left by earlier tests.
        FileUtils.deleteDirectory(DIR);
        FileUtils.deleteDirectory(REPO);
        REPO.mkdirs();
        File file = new File(DIR.getParentFile(), "device-test.properties");
        // Backslashes are escapes in properties text, so a Windows path is written with forward
        // slashes. The caller's settings follow on the next line.
        FileUtils.writeStringToFile(file, "APPLICATIONS_FOLDER=" + REPO.getPath().replace('\\', '/') + "\n" + settings,
                StandardCharsets.UTF_8);
        // The property must be set before initialize so that the session reads this file.
        System.setProperty(ImageStudioSession.SETTINGS_FILE_PROPERTY, file.getPath());
        ImageStudioSession.initialize("test");
        // As in a new JVM: the repository is read when it is first asked.
        try {
            // Nulling the private "entries" field forces the next getInstance user to read the
            // folder written above; the true argument overrides private access.
            FieldUtils.writeField(ApplicationRepository.getInstance(), "entries", null, true);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return new AndroidDeviceHandle("emulator-5554");
    }

    /** Puts hello.apk in the repository folder, with the given entry flags (properties text). */
    static void addToRepository(String flags) throws IOException {
        // Each call overwrites both files, so a later call replaces the flags of an earlier one.
        FileUtils.copyFile(new File(HELLO), new File(REPO, "hello.apk"));
        FileUtils.writeStringToFile(new File(REPO, "hello.apk.properties"), flags, StandardCharsets.UTF_8);
    }

    /** Writes the device's system properties (key=value lines). */
    static void buildProp(String lines) throws IOException {
        FileUtils.writeStringToFile(new File(DIR, "build.prop"), lines, StandardCharsets.UTF_8);
    }

    static CommandParams params(boolean relaunch, boolean instrumented) {
        // Map.of gives a map with exactly these two keys.
        return new CommandParams(Map.of("relaunch", relaunch, "instrumented", instrumented));
    }

    static String log() throws IOException {
        return FileUtils.readFileToString(new File(DIR, "adb.log"), StandardCharsets.UTF_8);
    }

    static void assertCause(int causeId, Executable call) {
        // assertThrows hands back the thrown exception so its cause id can be compared. Any other
        // exception type, or none, fails the test.
        assertEquals(causeId, assertThrows(InternalException.class, call).getCauseId());
    }

    /** A device whose first install and first activity start fail. */
    static class FlakyDevice extends InstrumentedAndroidDevice {
        /**
         * Set.add returns true only the first time a name is added, so each call fails once per
         * FlakyDevice object.
         */
        private final Set<String> failed = new HashSet<>();

        FlakyDevice() {
            // Built from a descriptor rather than a handle, as some tests build
            // InstrumentedAndroidDevice directly.
            super(new DeviceDescriptor("emulator-5554"), "flaky");
        }

        private void failOnce(String call) {
            if (failed.add(call)) {
                throw new IllegalStateException(call + " failed");
            }
        }

        @Override
        protected void installApk(boolean keepInfo, String apkPath, String skeletonPath) {
            // Throwing before super means the failed attempt never reaches the real install.
            failOnce("install");
            super.installApk(keepInfo, apkPath, skeletonPath);
        }

        @Override
        public void startActivity(String pkg, String activity, boolean stopBefore) {
            failOnce("start");
            super.startActivity(pkg, activity, stopBefore);
        }
    }
}
