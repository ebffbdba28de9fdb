/*
 * Exercises AndroidWatchDevice against the stub adb device that Devices.reset rebuilds before each
 * test. The results are checked through adb queries on the stub and through its command log. The
 * tests cover install and launch from a file path or a repository name, going home, and
 * uninstalling by package and activity or by cloud id. They also check the calls the watch refuses
 * and the cause id each refusal carries.
 */
package com.torlelin.device;

import static com.torlelin.device.Devices.HELLO;
import static com.torlelin.device.Devices.PKG;
import static com.torlelin.device.Devices.assertCause;
import static com.torlelin.device.Devices.params;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torlelin.image.agent.InternalException;

import java.io.IOException;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class AndroidWatchDeviceTest {
    /**
     * The output of this window dump names the focused package/activity, which is how the tests
     * tell what is in front.
     */
    private static final String[] FOCUS = {"shell", "dumpsys", "window", "windows"};
    private AndroidWatchDevice watch;

    @BeforeEach
    void setUp() throws IOException {
        // A fresh stub and empty settings for each test keep installs from earlier tests from
        // leaking in.
        watch = new AndroidWatchDevice(Devices.reset(""));
    }

    /**
     * "pm path" prints a "package:" line only when the package is installed.
     */
    private boolean installed() {
        return watch.runAdbCommand(new String[]{"shell", "pm", "path", PKG}).contains("package:");
    }

    @Test
    void installsLaunchesAndGoesHome() throws IOException {
        assertEquals(PKG, watch.installAndLaunch(HELLO, false, false, 0, 0, null).getPackageName());
        watch.launchApp(PKG, params(true, false));
        assertTrue(watch.runAdbCommand(FOCUS).contains(PKG + "/" + PKG + ".MainActivity"));

        watch.goHome();
        // The log line shows that goHome sent key event 82 through adb.
        assertTrue(Devices.log().contains("input keyevent 82"));
        assertFalse(watch.runAdbCommand(FOCUS).contains(PKG));
    }

    @Test
    void installsByRepositoryNameAfterUninstallingTheOldPackage() throws IOException {
        Devices.addToRepository("");
        watch.installAndLaunch(HELLO, false, false, 0, 0, null);

        // Passing the package name instead of a path installs the repository copy. With the third
        // argument true, the log must then show the old package removed with uninstall -k.
        assertEquals("1.0", watch.installAndLaunch(PKG, false, true, 0, 0, null).getVersion());
        assertTrue(Devices.log().contains("shell pm uninstall -k '" + PKG + "'"));
        assertTrue(installed());
    }

    @Test
    void uninstallCutsPackageActivityIdsAndSendsCloudIdsToTheCloudUninstall() {
        watch.installAndLaunch(HELLO, false, false, 0, 0, null);
        // The "/.MainActivity" part is cut off, and only the package is uninstalled.
        assertTrue(watch.uninstallApp(PKG + "/.MainActivity", false, true, false, false));
        assertFalse(installed());

        watch.installAndLaunch(HELLO, false, false, 0, 0, null);
        assertTrue(watch.uninstallApp("cloud:" + PKG, false, true, false, false));
        assertFalse(installed());
        // A second cloud uninstall of a package that is already gone returns false rather than
        // throwing.
        assertFalse(watch.uninstallApp("cloud:" + PKG, false, true, false, false));
    }

    @Test
    void refusesInstrumentationScriptsAndTheIpAddress() {
        // Each refused call must carry the cause id given with it, and none of them may install
        // the app.
        assertCause(InternalException.USER_INPUT_ERROR, () -> watch.installAndLaunch(HELLO, true, false, 0, 0, null));
        assertCause(InternalException.USER_INPUT_ERROR, () -> watch.launchApp(PKG, params(false, true)));
        assertCause(InternalException.DEVICE_INTERACTION, () -> watch.executeJavaScript(null, 0, "1", 0));
        assertCause(InternalException.INTERNAL_ERROR, watch::getIpAddress);
        // With no instrumented launch, waiting with a timeout of 0 returns false.
        assertFalse(watch.waitForInstrumentedElements(0));
        assertFalse(installed());
    }
}
