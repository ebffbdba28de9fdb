/*
 * Tests instrumented launches and what depends on them, on the stub adb device. The tests cover
 * reusing or replacing the instrumentation handler, a retried launch, and the message for a
 * missing app on a remote device. They also cover scripts run through the agent and in Chrome, and
 * the sleep padding that only Android below 5 gets when JS_NAP_TIME is above 0. The rest covers
 * listing and switching Chrome tabs, the refusals when Chrome is missing or not running, and
 * setting the security mode.
 */
package com.torlelin.device;

import static com.torlelin.device.Devices.CHROME;
import static com.torlelin.device.Devices.HELLO;
import static com.torlelin.device.Devices.PKG;
import static com.torlelin.device.Devices.assertCause;
import static com.torlelin.device.Devices.params;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torlelin.cloudserver.api.CloudServerDeviceInfo;
import com.torlelin.image.agent.InternalException;
import com.torlelin.utils.Messages;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.reflect.FieldUtils;
import org.junit.jupiter.api.Test;

/** Instrumented launches, scripts, Chrome's tabs and the security mode. */
class InstrumentedLaunchTest {
    private InstrumentedAndroidDevice device;

    private void reset(String settings) throws IOException {
        device = new InstrumentedAndroidDevice(Devices.reset(settings));
    }

    /**
     * The second params flag asks for an instrumented launch.
     */
    private void launchInstrumented(boolean relaunch) {
        device.launchApp(PKG, params(relaunch, true));
    }

    private void installAndLaunchInstrumented() {
        // The second argument true installs the app with instrumentation before it is launched.
        device.installAndLaunch(HELLO, true, false, 0, 0, null);
        launchInstrumented(false);
    }

    /** A new device object on Android 4.4.2, with Chrome in front. */
    private void android44WithChrome() throws IOException {
        // The device object is made after build.prop is written, and the padding test relies on it
        // seeing release 4.4.2 with SDK 19.
        Devices.buildProp("ro.build.version.release=4.4.2\nro.build.version.sdk=19\n");
        device = new InstrumentedAndroidDevice(new DeviceDescriptor("emulator-5554"), "old");
        launchChrome();
    }

    private void launchChrome() {
        device.runAdbCommand(new String[]{"install", CHROME});
        device.launchApp("chrome:", params(false, false));
    }

    private String run(String script) {
        return device.executeJavaScript(null, 0, script, 1000);
    }

    @Test
    void launchesInstrumentedAndReusesTheRunningApp() throws IOException {
        reset("");
        installAndLaunchInstrumented();
        assertTrue(device.waitForInstrumentedElements(0));
        // The handler is kept so that later launches can be checked for reusing or replacing it.
        Object agent = device.instrumentationHandler;

        launchInstrumented(false);
        // Without relaunch the same handler stays. With relaunch the app is force-stopped and gets
        // a new handler.
        assertSame(agent, device.instrumentationHandler);
        launchInstrumented(true);
        assertNotSame(agent, device.instrumentationHandler);
        assertTrue(Devices.log().contains("shell am force-stop " + PKG));
    }

    @Test
    void retriesALaunchOnceAndNamesTheMissingAppOnARemoteDevice() throws IOException {
        Devices.reset("");
        // FlakyDevice's first activity start throws, so the launch succeeds only through its
        // retry.
        device = new Devices.FlakyDevice();
        installAndLaunchInstrumented();
        assertTrue(device.waitForInstrumentedElements(0));

        DeviceDescriptor remote = new DeviceDescriptor("emulator-5554");
        // applyCloudInfo turns this descriptor into a remote one, and for it the missing app is
        // reported by the message under this key.
        remote.applyCloudInfo(new CloudServerDeviceInfo("emulator-5554", null, null));
        device = new InstrumentedAndroidDevice(remote, "remote");
        device.runAdbCommand(new String[]{"uninstall", PKG});
        assertEquals(Messages.getString("appManager.ErrorDialog.message8"),
                assertThrows(RuntimeException.class, () -> launchInstrumented(false)).getMessage());
    }

    @Test
    void runsScriptsThroughTheAgentAndInChrome() throws IOException {
        reset("");
        installAndLaunchInstrumented();
        assertEquals("3", run("return 1 + 2;"));
        // This exception text comes back as "" instead of an error.
        assertEquals("", run("throw 'Only the original thread that created a view hierarchy can touch its views.';"));
        // A syntax error in the script is reported as a user input error.
        assertCause(InternalException.USER_INPUT_ERROR, () -> run("return (;"));

        launchChrome();
        // Results come back as compact JSON, so an object keeps its nested array.
        assertEquals("{\"a\":[1,\"x\"]}", run("return {a: [1, 'x']};"));
    }

    @Test
    void padsScriptsOnlyBelow5WithANapTimeAndNoJavascriptUrl() throws IOException {
        // Whether typeof sleep is "function" shows if padding put a sleep helper in the script's
        // scope. The result is itself JSON, hence the quotes.
        String probe = "return typeof sleep;";
        reset("JS_NAP_TIME=50");
        android44WithChrome();
        assertEquals("\"function\"", run(probe));
        // A script that starts with "javascript:" is left unpadded even on 4.4.2.
        assertEquals("\"undefined\"", run("javascript:(function(){ })(); " + probe));

        reset("JS_NAP_TIME=0");
        android44WithChrome();
        // With a nap time of 0 there is no padding, even on 4.4.2.
        assertEquals("\"undefined\"", run(probe));

        reset("JS_NAP_TIME=50");
        // reset deleted build.prop, so this device is not below Android 5 and gets no padding.
        launchChrome();
        assertEquals("\"undefined\"", run(probe));
    }

    @Test
    void listsAndSwitchesChromeTabs() throws IOException {
        reset("");
        launchChrome();
        // The stub Chrome has a single tab, and its id is "1".
        assertEquals("1", device.getCurrentBrowserTabId());
        assertEquals(List.of("1"), device.getTabIdList2());
        assertTrue(device.switchToTab2("1"));
        // An unknown tab id throws OPERATION_FAILURE rather than returning false.
        assertCause(InternalException.OPERATION_FAILURE, () -> device.switchToTab2("2"));
    }

    @Test
    void refusesTabCallsWithoutChromeInFrontOrWithoutTabs() throws IOException {
        reset("");
        // With Chrome not in front, each tab call is refused as a user input error.
        assertCause(InternalException.USER_INPUT_ERROR, device::getCurrentBrowserTabId);
        assertCause(InternalException.USER_INPUT_ERROR, device::getTabIdList2);
        assertCause(InternalException.USER_INPUT_ERROR, () -> device.switchToTab2("1"));

        launchChrome();
        // Chrome's window stays in front after its process has gone.
        FileUtils.writeStringToFile(new File(Devices.DIR, "running"), "", "UTF-8");
        // With Chrome in front but not running, the cause changes to OPERATION_FAILURE.
        assertCause(InternalException.OPERATION_FAILURE, device::getCurrentBrowserTabId);
        assertCause(InternalException.OPERATION_FAILURE, device::getTabIdList2);
    }

    @Test
    void setsTheSecurityModeOnlyAfterAnInstrumentedLaunch() throws Exception {
        reset("");
        // Before any instrumented launch there is no handler to take the mode, so the call throws
        // INTERNAL_ERROR.
        assertCause(InternalException.INTERNAL_ERROR, () -> device.setSecurityMode("strict"));
        installAndLaunchInstrumented();
        device.setSecurityMode("strict");
        // Reads the handler's private securityMode field to prove the value reached it.
        assertEquals("strict", FieldUtils.readField(device.instrumentationHandler, "securityMode", true));
    }
}
