/*
 * Controls an Android device that can run an instrumentation handler inside the app under test,
 * alongside native launches, Chrome tab handling, JavaScript execution and network queries.
 * launchApp chooses between a built-in, a native and an instrumented launch. The instrumented path
 * builds an AndroidInstrumentationHandlerImpl, starts the activity and waits until a View can be
 * found through it, retrying once. The instrumentationHandler field is the shared state:
 * isInstrumentationMode, waitForInstrumentedElements, setSecurityMode and the native branch of
 * executeJavaScript all depend on a launch having set it. Installs are handed to
 * ApplicationInstaller, which calls back into uninstallApp and installApk here.
 */
package com.torlelin.device;

import com.torlelin.cloudserver.api.CloudServerDeviceInfo;
import com.torlelin.config.GlobalFlags;
import com.torlelin.device.android.AndroidDeviceHandle;
import com.torlelin.device.android.AndroidDeviceUtils;
import com.torlelin.device.android.AndroidProp;
import com.torlelin.device.android.MockLocationManager;
import com.torlelin.device.instrumentation.android.InstrumentationUtils;
import com.torlelin.device.instrumentation.android.KeystoreInfo;
import com.torlelin.image.agent.InternalException;
import com.torlelin.image.agent.android.adb.screen.injector.AndroidInstrumentationHandlerImpl;
import com.torlelin.image.agent.commands.CommandParams;
import com.torlelin.imagestudio.apps.ApplicationEntry;
import com.torlelin.imagestudio.apps.ApplicationLookup;
import com.torlelin.imagestudio.apps.ApplicationRepository;
import com.torlelin.imagestudio.apps.InstallMode;
import com.torlelin.imagestudio.apps.UsageReporter;
import com.torlelin.imagestudio.model.ImageStudioSession;
import com.torlelin.imagestudio.model.SettingKey;
import com.torlelin.imagestudio.model.StudioContext;
import com.torlelin.licenseutil.ProductInfo;
import com.torlelin.utils.Messages;
import com.torlelin.utils.script.JsEngine;
import com.google.common.base.Strings;

import java.io.IOException;
import java.net.InetAddress;
import java.util.List;

import org.boon.Lists;
import org.openqa.selenium.WebDriverException;
import org.openqa.selenium.WebElement;

/**
 * Android device with instrumentation support
 *
 */
public class InstrumentedAndroidDevice extends BaseAndroidDevice
                                       implements DeviceLauncher {

    /**
     * Load timeout set by setLoadTimeout; -1 means none was set, so getLoadTimeout falls back to
     * the device's Chrome load timeout setting.
     */
    private int loadTimeoutOverride = -1;

    @Override
    public boolean isReady() {
        return super.isReady();
    }

    /**
     * The category is derived from the adb handle. Each constructor also creates a location
     * provider and registers a MockLocationManager for the LOCATION feature.
     */
    public InstrumentedAndroidDevice(AndroidDeviceHandle dev) {
        super(dev);

        setDeviceCategory(DeviceCategoryResolver.resolve(dev));

        locationProvider = createLocationProvider();
        registerFeature(DeviceFeature.LOCATION, new MockLocationManager(getAdbDevice(), locationProvider));
    }

    public InstrumentedAndroidDevice(DeviceDescriptor devInfo, String snd) {
        super(devInfo);
        setDeviceCategory(devInfo.getDeviceCategory());
        DeviceRegistry.register(snd, devInfo);
        initDevice();

        locationProvider = createLocationProvider();
        registerFeature(DeviceFeature.LOCATION, new MockLocationManager(getAdbDevice(), locationProvider));
    }

    /**
     * The cloud category string is converted to a DeviceCategory, and the cloud info is merged
     * into the descriptor before initDevice.
     */
    public InstrumentedAndroidDevice(CloudServerDeviceInfo devInfo) {
        super(devInfo);
        setDeviceCategory(DeviceCategory.toDeviceCategory(devInfo.getDeviceCategory()));
        getDeviceInfo().applyCloudInfo(devInfo);
        initDevice();

        locationProvider = createLocationProvider();
        registerFeature(DeviceFeature.LOCATION, new MockLocationManager(getAdbDevice(), locationProvider));
    }

    @Override
    public boolean usesNativeChrome() {
        return nativeChrome;
    }

    @Override
    public void launchApp(String appName, CommandParams params) {

        Boolean stopBeforeLaunch = params.getBoolean("relaunch");

        Boolean useInstrumentation = params.getBoolean("instrumented");
        println("LAUNCH: native launch a: " + appName + ", instu:" + useInstrumentation + " stop: " + stopBeforeLaunch);

        // An app found in the repository as prebuilt is launched natively, whatever the
        // instrumented parameter says.
        ApplicationEntry pkg = ApplicationRepository.getInstance().findApplication(appName);
        boolean prebuilt = false;
        if (pkg != null) {
            prebuilt = pkg.isPrebuilt();
        }
        useInstrumentation = useInstrumentation && !prebuilt;

        // Built-in applications go through launchBuiltInApplication, and so does every launch when
        // the global flag forces it. Other apps are launched by package, and an IOException
        // becomes an operation failure.
        if (GlobalFlags.forceBuiltInLaunch || ApplicationLookup.isBuiltInApplication(appName)) {
            launchBuiltInApplication(appName, stopBeforeLaunch, useInstrumentation);
        } else {
            try {
                launchPackage(appName, useInstrumentation, stopBeforeLaunch);
            } catch (IOException e) {
                throw new InternalException(new Throwable(e), "Failed to launch activity " + appName, InternalException.OPERATION_FAILURE);
            }
        }
    }

    private void launchPackage(String appName, boolean instrumented, boolean stopBeforeLaunch)
            throws IOException {

        setCurrentApplication(resolveApplication(appName));

        // Native mode only starts the activity and clears the in-progress launch state; the
        // instrumented path manages that state itself.
        if (!instrumented) {

            // launch on native mode
            startActivity(packageName, activityName, stopBeforeLaunch);
            getLaunchState().setInProgress(false);
        } else {

            runInstrumentedLaunch(stopBeforeLaunch);
        }
    }

    /**
     * A running instrumented app that was not asked to restart is reused first, which skips the
     * handler setup entirely.
     */
    private void runInstrumentedLaunch(boolean stopBeforeLaunch) {

        // check first if we can use a running app (not stopped before and is already running)
        if (tryReuseRunningApp(stopBeforeLaunch)) {
            return;
        }

        if (stopBeforeLaunch) {
            println("LAUNCH: Stop package: " + packageName);
            applicationClose(packageName);
        }
        // The product version and security mode are read once and passed to every handler attempt.
        String osBuildVersion = ProductInfo.getInstance().getVersion();
        Boolean securityMode = ImageStudioSession.getInstance().getBoolean(SettingKey.INSTRUMENTATION_SECURITYMODE);

        // try twice to start the instrumentation
        for (int i = 0; i < 2; i++) {

            // Each of the two attempts clears local state and builds a fresh handler. The first
            // failure is only logged and the loop continues. The second failure is rethrown; for a
            // remote device whose application manager reports the package missing, a
            // RuntimeException with the missing-app message is thrown instead.
            clearLocalState();
            try {

                println("LAUNCH: run instrumentation #" + i);
                instrumentationHandler = new AndroidInstrumentationHandlerImpl(
                        getAdbDevice(), getScreenInjector(),
                        packageName, activityName, deviceInfo,
                        getLaunchOptions(),
                        osBuildVersion, securityMode);
                instrumentationHandler.init();

                startActivity(packageName, activityName, false);
                waitForNativeReady();
                break;
            } catch (Exception e) {
                println("LAUNCH: fail on iteration: " + i);
                getLaunchState().setInProgress(false);
                if (i == 1) {

                    if (deviceInfo.isRemote() && getDeviceClient(true).getApplicationManager().isApplicationMissing(packageName)) {
                        _log.warn("Failed to launch " + packageName +
                                ". " + Messages.getString("appManager.ErrorDialog.message8"));
                        throw new RuntimeException(Messages.getString("appManager.ErrorDialog.message8"));
                    } else {
                        throw e;
                    }
                }
            } finally {
                // The launch state leaves in-progress after every attempt, whether it succeeded or
                // failed.
                getLaunchState().setInProgress(false);
            }
        }
        // Reached only after a successful attempt, since the second failure throws out of the
        // loop.
        UsageReporter.report(packageName, getPlatformName(), InstallMode.INSTRUMENTED, 2);
    }

    private void waitForNativeReady() {

        // Wait until native app loaded
        long startTime = System.currentTimeMillis();

        // For remote devices increase timeout
        long waitTime = 10000;
        // The wait starts at 10 s, is doubled for remote devices, and grows by 10 s unless the
        // fast.launch property is exactly "false". A local device therefore waits 20000 ms by
        // default, a remote one 30000 ms, and a remote one with fast.launch set to false 20000 ms.
        if (getDeviceInfo().isRemote()) {
            waitTime *= 2;
        }

        // Increase timeout unless fast launch is explicitly disabled
        if (!"false".equals(getDeviceProperty("fast.launch"))) {
            waitTime += 10000;
        }

        if (!waitForInstrumentedElements(waitTime)) {
            _log.debug("waitForInstrumentedNative time is " + (System.currentTimeMillis() - startTime));
            // A failed wait throws, and the retry loop in runInstrumentedLaunch catches it.
            throw new RuntimeException("Failed to identify instrumented UI elements after launch.");
        }

        // now, check if we got response - means we got good instrumentation version
        checkInstrumentationVersion();
        _log.info("Native wait time: " + (System.currentTimeMillis() - startTime));
        println("LAUNCH: Native check OK");
    }

    private void checkInstrumentationVersion() {
        // A zero version is only logged; the launch still counts as successful.
        if (instrumentationHandler.getInstrumentationVersion() == 0d) {
            _log.warn(Messages.getString("application.Launch.Instrumentation.Version"));
        }
    }

    @Override
    protected boolean isInstrumentationMode() {
        return instrumentationHandler != null && instrumentationHandler.isInstrumentationMode();
    }

    /**
     * Returns true only when the package is running, the handler is in instrumentation mode, no
     * stop was requested, and a View is found with a zero timeout after the activity is brought
     * forward. Any exception is logged and treated as no reuse.
     */
    private boolean tryReuseRunningApp(boolean stopBeforeLaunch) {
        try {
            if (isApplicationRunning(packageName)) {

                if (isInstrumentationMode() && !stopBeforeLaunch) {
                    startActivity(packageName, activityName, false);

                    // application is already running, try to use instrumented
                    if (waitForInstrumentedElements(0)) {
                        println("LAUNCH: Native is running OK");
                        getLaunchState().setInProgress(false);
                        return true;
                    } else {
                        println("LAUNCH: Native is not running");
                    }
                }
            }
        } catch (Exception e) {
            _log.error("Exception caught", e);
        }
        return false;
    }

    @Override
    public String executeJavaScript(WebElement element, int flags, String command, long timeout) {
        String cmd = prepareJavaScript(command);
        // Syntax errors are reported as user-input errors before anything is sent to the device.
        Exception error = JsEngine.INSTANCE.getSyntexException(cmd);
        if (error != null) {
            throw new InternalException(error, error.getMessage(),InternalException.USER_INPUT_ERROR);
        }
        // check which mode is in foreground
        if (isChromeInForeground()) {
            // Chrome mode
            if (usesNativeChrome() && nativeChromeClient != null) {
                // With Chrome in the foreground, the native Chrome client is used when it is
                // enabled and connected; otherwise the WebView connection runs the script.
                return nativeChromeClient.executeScript(cmd, timeout);
            }
            return webViewConnection.executeJavaScript(cmd, timeout);
        } else {

            // NATIVE mode
            try {
                // Any other foreground app receives the script through the instrumentation command
                // channel.
                String ret = sendCommand("javascript.run:", cmd, element);
                _log.debug("Javascript result:" + ret);
                return ret;
            } catch (WebDriverException e) {
                // Android's error about touching views from a thread other than the one that
                // created them yields an empty result instead of a failure; other WebDriver errors
                // propagate.
                if (e.getMessage() != null &&
                        e.getMessage().startsWith("Only the original thread that created a view hierarchy can touch its views.")) {
                    return "";
                }

                throw e;
            }
        }
    }

    private String prepareJavaScript(String command) {
        int sleepTime = StudioContext.getInstance().getSettings().getInt(SettingKey.JS_NAP_TIME);
        String cmd = command;

        // Scripts on Android below 5.0 that are not already an immediately invoked function,
        // ignoring spaces, get a busy-wait pad when a nap time is set. With a 300 ms nap and a
        // script finishing in 100 ms, the appended code calls sleep(200). The sleep loop stops
        // after 1e7 iterations even if that time has not yet passed.
        if (getVersion() < 5.0
                && !cmd.replaceAll(" ", "").startsWith("javascript:(function(){")
                && sleepTime > 0) {
            // pad the script so that it runs for at least the configured nap time
            cmd = "function sleep(milliseconds) {\n" +
                    "var start = new Date().getTime();\n" +
                    "for (var i = 0; i < 1e7; i++) {\n" +
                    "  if ((new Date().getTime() - start) > milliseconds){\n" +
                    "    break;\n" +
                    "  }\n" +
                    "}\n" +
                    "}\n" +
                    "var startTime = new Date().getTime();" +
                    cmd;
            cmd = cmd + "\nvar endTime = new Date().getTime();\n" +
                    "if(startTime+" + sleepTime + " >= endTime){sleep(" +
                    sleepTime + "-(endTime-startTime));} ";
        }
        // Timestamping and compression apply to every script, padded or not; the result format
        // depends on whether Chrome is in the foreground and on the Android version.
        cmd = HybridWebElement.addTimeStamp(cmd);
        cmd = HybridWebElement.initAndCompressWithJsonResult(cmd, isChromeInForeground(), getVersion());
        return cmd;
    }

    /**
     * Validate instrumented UI element is available and loaded
     */
    @Override
    public boolean waitForInstrumentedElements(long timeout) {
        if (!isInstrumentationMode()) {
            _log.warn("instrumentation == null");
            return false;
        }
        // Search error reporting is switched off during the probe so that a missing View is not
        // reported, and it is set back to true in finally.
        reportSearchErrors = false;
        try {
            // find first View
            return findElement("class", "android.view.View", 0, timeout, null, false, null) != null;
        } catch(Exception e) {
            _log.warn("Failed to identify instrumented UI elements", e);
            return false;
        } finally {
            reportSearchErrors = true;
        }
    }

    /* ===== Browser tab handling ===== */

    @Override
    public String getCurrentBrowserTabId() {

        // Tab operations need Chrome in the foreground. Like the other tab methods, this prefers
        // the native Chrome client and falls back to getChromeClient.
        if (!isChromeInForeground()) {
            throw new InternalException(null, "Operation only supported when Chrome is in the foreground.", InternalException.USER_INPUT_ERROR);
        }

        String curTabId;

        if (usesNativeChrome() && nativeChromeClient != null) {
            curTabId = nativeChromeClient.getActiveTabId();
        } else {
            curTabId = getChromeClient().getActiveTabId();
        }

        // A null or empty id becomes an operation failure, so callers always receive a non-empty
        // id.
        if (Strings.isNullOrEmpty(curTabId)) {
            throw new InternalException(null, "Failed to get current window handle.", InternalException.OPERATION_FAILURE);
        }
        return curTabId;
    }

    @Override
    public List<String> getTabIdList2() {

        if (!isChromeInForeground()) {
            throw new InternalException(null, "Operation only supported when Chrome is in the foreground.", InternalException.USER_INPUT_ERROR);
        }

        List<String> tabList;

        if (usesNativeChrome() && nativeChromeClient != null) {
            tabList = nativeChromeClient.getTabIdList();
        } else {
            tabList = getChromeClient().getTabIdList();
        }

        // A null or empty list is turned into a failure rather than returned.
        if (Lists.isEmpty(tabList)) {
            throw new InternalException(null, "Failed to get window handles, or no window is open.", InternalException.OPERATION_FAILURE);
        }
        return tabList;
    }

    @Override
    public boolean switchToTab2(String tabId) {
        if (!isChromeInForeground()) {
            throw new InternalException(null, "Operation only supported when Chrome is in the foreground.", InternalException.USER_INPUT_ERROR);
        }

        boolean res;
        if (usesNativeChrome() && nativeChromeClient != null) {
            res = nativeChromeClient.switchToTab(tabId);
        } else {
            res = getChromeClient().switchToTab(tabId);
        }
        // A false switch result becomes an exception, so this method never returns false.
        if (!res) {
            throw new InternalException(null, "Failed to switch to tab.", InternalException.OPERATION_FAILURE);
        } else {
            return true;
        }
    }

    @Override
    protected boolean uninstallApp(String applicationID, boolean b, boolean keepDir, boolean cleanLocal, boolean removeInstrumentation) {
        try {
            if (applicationID != null && applicationID.startsWith("cloud:")) {
                return uninstallCloudApplication(resolveApplication(applicationID), false);
            } else {
                println("Uninstall: " + applicationID);

                // remove instrumentation agent if exists
                if (removeInstrumentation) {
                    // The test package derived from applicationID is uninstalled first, followed
                    // by the application itself.
                    AndroidDeviceUtils.uninstallPackage(getAdbDevice(),
                            InstrumentationUtils.getTestPackage(applicationID), true);
                }

                // remove application too
                AndroidDeviceUtils.uninstallPackage(getAdbDevice(),
                        applicationID, keepDir);

                // Uninstalling the agent package clears the registration flag, so the device no
                // longer counts the agent as registered.
                if (agentPackage.equalsIgnoreCase(applicationID)) {
                    agentRegistered = false;
                }
                return true;
            }

        } catch (Exception e) {
            _log.error("Exception caught", e);
        } finally {
            // cleanLocal clears local state in finally, whether the uninstall succeeded, failed or
            // took the cloud route.
            if (cleanLocal) {
                clearLocalState();
            }
        }
        return false;
    }


    /**
     * Install the application
     */
    @Override
    public InstallResult installAndLaunch(String apkPathOrAppName, boolean useInstrumentation, boolean forceUpload,
                                       int appFlags, long maxFileAge, KeystoreInfo instrumentationConfig) {

        // Each call builds a new installer, since ApplicationInstaller keeps per-install state in
        // its fields.
        ApplicationInstaller installer = new ApplicationInstaller(this, apkPathOrAppName, useInstrumentation,
                forceUpload, appFlags, maxFileAge, instrumentationConfig);
        return installer.install();

    }

    /**
     * Clear browser data, relaunching Chrome if it was in the foreground
     */
    @Override
    public boolean clearAppData(boolean disableAppSecurity, boolean keepData) {

        // The foreground state is captured before the data is cleared, because Chrome is
        // relaunched afterwards only if it was in front. The result is always true.
        boolean chromeForground = isChromeInForeground();
        applicationClearData(chromePackage);
        if (chromeForground) {
            launchBuiltInApplication("chrome:", false, true);
        }

        return true;
    }


    /* Loading handling */

    @Override
    public int getLoadTimeout() {
        // An override of -1 counts as none, so setLoadTimeout(-1) restores the default.
        return loadTimeoutOverride != -1 ? loadTimeoutOverride : readDefaultLoadTimeout();
    }

    @Override
    public void setLoadTimeout(int timeout) {
        loadTimeoutOverride = timeout;
    }

    @Override
    public int readDefaultLoadTimeout() {
        return DeviceSetting.CHROME_LOAD_TIMEOUT.readAsIntProperty(deviceInfo);
    }

    /**
     * Return known ip of the device.
     *
     * @return InetAddress or null if ip not found.
     */
    @Override
    public InetAddress getIpAddress() {
        try {
            // The address comes from the wlan0 interface first, and an empty parse falls back to
            // the device's IP address property. Null is returned, with an error logged, when
            // neither yields an address or any step throws.
            String ipconfig = runAdbCommand(new String[]{"shell", "ip", "addr", "show", "dev", "wlan0"});
            String ip = parseIpAddress(ipconfig);
            if (ip == null || ip.trim().isEmpty()) {
                ip = getDeviceProperties().getProperty(AndroidProp.IP_ADDRESS.get());
                if (ip != null && !ip.trim().isEmpty()) {
                    return InetAddress.getByName(ip.trim());
                } else {
                    _log.error("Failed to retrieve IP address of the deviceID=" + getDeviceInfo().getSerialNumber());
                }
            } else {
                return InetAddress.getByName(ip.trim());
            }
        } catch (Exception e) {
            _log.error("Exception caught when tried to retrieve IP address of the deviceID=" + getDeviceInfo().getSerialNumber(), e);
        }
        return null;
    }

    // Extracts the address between "inet " and the following "/" from "ip addr" output

    private String parseIpAddress(String ipconfig) {
        String limiter = "inet ";
        if (ipconfig == null || ipconfig.trim().isEmpty()) {
            return "";
        }

        int ipIndexStart = ipconfig.indexOf(limiter);
        if (ipIndexStart < 0) {
            return "";
        }

        ipIndexStart += limiter.length();
        int ipIndexEnd = ipconfig.indexOf("/", ipIndexStart);
        if (ipIndexEnd < 0) {
            return "";
        }

        // Catches an empty address such as "inet /24", where the slash sits right at the start
        // index.
        if (ipIndexStart >= ipIndexEnd) {
            return "";
        }

        return ipconfig.substring(ipIndexStart, ipIndexEnd).trim();
    }

    @Override
    public void setSecurityMode(String mode) {
        try {
            // Any failure, including a handler that no instrumented launch has set up yet,
            // surfaces as an internal error.
            if (isInstrumentationMode()) {
                instrumentationHandler.setSecurityMode(mode);
            } else {
                throw new RuntimeException("Instrumentation is not initialized.");
            }
        } catch (Exception e) {
            throw new InternalException(e, "Unable to set application security mode", InternalException.INTERNAL_ERROR);
        }
    }
}
