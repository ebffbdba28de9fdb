/*
 * Tests InstrumentedAndroidDevice on the stub adb device with per-test settings. The tests cover
 * installing from the repository and launching, clearing Chrome's data, and telling the device
 * address. They also cover blacklist refusals before any uninstall and a single retry of a failed
 * install. Further tests handle prebuilt and version 2 repository entries, the address fallback to
 * a build property, and how the load timeout is chosen.
 */
package com.torlelin.device;

import static com.torlelin.device.Devices.CHROME;
import static com.torlelin.device.Devices.HELLO;
import static com.torlelin.device.Devices.PKG;
import static com.torlelin.device.Devices.assertCause;
import static com.torlelin.device.Devices.params;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torlelin.image.agent.InternalException;
import com.torlelin.imagestudio.apps.ApplicationRepository;

import java.io.IOException;

import org.junit.jupiter.api.Test;

class InstrumentedAndroidDeviceTest {
    private InstrumentedAndroidDevice device;

    private void reset(String settings) throws IOException {
        device = new InstrumentedAndroidDevice(Devices.reset(settings));
    }

    private boolean installed() {
        return device.runAdbCommand(new String[]{"shell", "pm", "path", PKG}).contains("package:");
    }

    /**
     * Splits on single spaces, so no argument passed here may contain a space.
     */
    private void adb(String command) {
        device.runAdbCommand(command.split(" "));
    }

    @Test
    void installsFromTheRepositoryLaunchesClearsChromeAndTellsItsAddress() throws IOException {
        reset("");
        Devices.addToRepository("");
        // A package name instead of a path takes the APK from the repository, and the version
        // "1.0" is read from that APK.
        InstallResult result = device.installAndLaunch(PKG, false, false, 0, 0, null);
        assertEquals(PKG, result.getPackageName());
        assertEquals("1.0", result.getVersion());

        device.launchApp(PKG, params(false, false));
        assertTrue(device.isApplicationRunning(PKG));
        assertFalse(device.isChromeInForeground());

        // Chrome is installed straight through adb, not by the device's own install path.
        adb("install " + CHROME);
        // After the "chrome:" launch, clearAppData acts on Chrome, as the pm clear line in the log
        // shows.
        device.launchApp("chrome:", params(false, false));
        assertTrue(device.clearAppData(false, false));
        assertTrue(Devices.log().contains("shell pm clear com.android.chrome"));
        assertTrue(device.isChromeInForeground());

        assertEquals("127.0.0.1", device.getIpAddress().getHostAddress());
    }

    @Test
    void refusesBlacklistedPackagesBeforeUninstallingAnything() throws IOException {
        // The entries are comma-separated with a space; PKG must still match although it follows
        // ", ".
        reset("APPLICATION_BLACKLIST=com.other, " + PKG);
        adb("install " + HELLO);
        assertCause(InternalException.OPERATION_FAILURE, () -> device.installAndLaunch(HELLO, false, false, 0, 0, null));
        Devices.addToRepository("");
        assertCause(InternalException.OPERATION_FAILURE, () -> device.installAndLaunch(PKG, false, false, 0, 0, null));
        // With no uninstall in the log, the package installed above is still in place, which shows
        // that the blacklist check runs first.
        assertFalse(Devices.log().contains("uninstall"));
        assertTrue(installed());
    }

    @Test
    void retriesAFailedInstallOnce() throws IOException {
        // reset here only rebuilds the stub and settings, because the test builds FlakyDevice
        // itself.
        Devices.reset("");
        device = new Devices.FlakyDevice();
        device.installAndLaunch(HELLO, false, false, 0, 0, null);
        // Split yields one more piece than there are matches, so 2 means the uninstall was logged
        // twice across the failed try and its one retry.
        assertEquals(2, Devices.log().split("pm uninstall " + PKG).length - 1);
        assertTrue(installed());
    }

    @Test
    void launchesPrebuiltEntriesNativelyAndInstallsVersion2OnesUninstrumented() throws IOException {
        reset("");
        adb("install " + HELLO);
        // With prebuilt=true, an instrumented launch starts the app through monkey instead.
        Devices.addToRepository("prebuilt=true");
        device.launchApp(PKG, params(false, true));
        assertTrue(Devices.log().contains("shell monkey -p " + PKG));
        // No "pm path" in the log means this launch never looked up the installed APK.
        assertFalse(Devices.log().contains("pm path"));
        assertFalse(device.waitForInstrumentedElements(0));

        // The flags file is replaced, and reload is needed because the repository keeps the
        // entries it read earlier.
        Devices.addToRepository("version=2");
        ApplicationRepository.getInstance().reload();
        // Removing the package first makes the next call perform a real install.
        adb("uninstall " + PKG);
        device.installAndLaunch(PKG, true, true, 0, 0, null);
        assertTrue(installed());
        // No a.hello.apk skeleton shows that a version 2 entry installs uninstrumented although
        // instrumentation was asked for.
        assertFalse(Devices.log().contains("a.hello.apk"));
    }

    @Test
    void fallsBackToTheDevicePropertyWhenWlan0HasNoAddress() throws IOException {
        reset("");
        // With wifi off, the stub's wlan0 has no address, so the build property is the only source
        // left.
        adb("shell settings put global wifi_on 0");
        Devices.buildProp("dhcp.wlan0.ipaddress=127.0.0.2\n");
        assertEquals("127.0.0.2", device.getIpAddress().getHostAddress());
        Devices.buildProp("");
        // With neither source, the result is null rather than an exception.
        assertNull(device.getIpAddress());
    }

    @Test
    void loadTimeoutComesFromTheDescriptorUnlessOverridden() throws IOException {
        reset("");
        // 30000 applies when the descriptor has no chrome.load.timeout property.
        assertEquals(30000, device.getLoadTimeout());
        DeviceDescriptor descriptor = new DeviceDescriptor("emulator-5554");
        descriptor.getProperties().setProperty("chrome.load.timeout", "5000");
        device = new InstrumentedAndroidDevice(descriptor, "timeout");
        assertEquals(5000, device.getLoadTimeout());
        device.setLoadTimeout(700);
        assertEquals(700, device.getLoadTimeout());
        // A negative value drops the override, and the descriptor's 5000 applies again.
        device.setLoadTimeout(-1);
        assertEquals(5000, device.getLoadTimeout());
    }
}
