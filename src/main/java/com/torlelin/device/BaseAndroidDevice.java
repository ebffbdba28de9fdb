package com.torlelin.device;

import com.torlelin.cloudserver.api.CloudServerDeviceInfo;
import com.torlelin.device.android.AdbShell;
import com.torlelin.device.android.AndroidDeviceHandle;
import com.torlelin.device.android.AndroidDeviceUtils;
import com.torlelin.device.android.AndroidProp;
import com.torlelin.device.instrumentation.android.KeystoreInfo;
import com.torlelin.image.agent.InternalException;
import com.torlelin.image.agent.android.adb.screen.injector.AndroidInstrumentationHandlerImpl;
import com.torlelin.image.agent.android.chrome.ChromeClient;
import com.torlelin.image.agent.commands.CommandParams;
import com.torlelin.imagestudio.apps.ApplicationEntry;
import com.torlelin.imagestudio.apps.ApplicationLookup;
import com.torlelin.imagestudio.apps.ApplicationRepository;
import com.torlelin.monitor.MonitorMetric;
import com.torlelin.utils.ThreadUtils;

import java.net.InetAddress;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.openqa.selenium.WebElement;

/**
 * An Android device reached over adb: applications, keys, properties, and the instrumented
 * application's agent and Chrome behind it.
 */
public abstract class BaseAndroidDevice extends AbstractDevice {
    private static final long INSTALL_TIMEOUT = 180000L;
    private static final Pattern KEY = Pattern.compile("\\{(\\w+)\\}");
    private static final Pattern PROPERTY = Pattern.compile("^\\[(.*)\\]: \\[(.*)\\]$", Pattern.MULTILINE);
    private static final Pattern CPU = Pattern.compile("^\\s*([\\d.]+)% (?:\\d+/([^:\\s]+):|TOTAL)", Pattern.MULTILINE);
    private static final Pattern MEMORY = Pattern.compile("^\\s*([\\d,]+)K: (\\S+) \\(pid", Pattern.MULTILINE);
    private static final Pattern VERSION = Pattern.compile("\\d+(\\.\\d+)?");
    private static final Pattern FOCUS = Pattern.compile("mCurrentFocus=Window\\{\\S+ \\S+ ([^/\\s}]+)");

    private AdbShell adbDevice;
    private final LaunchState launchState = new LaunchState();
    private final Map<DeviceFeature, Object> features = new EnumMap<>(DeviceFeature.class);
    private ChromeClient chromeClient;
    private Double version;

    /** The current application. */
    protected String packageName;
    protected String activityName;
    protected AndroidInstrumentationHandlerImpl instrumentationHandler;
    /** The OS version that the location provider is made for. */
    protected double locationProvider;
    protected boolean nativeChrome;
    protected ChromeClient nativeChromeClient;
    protected ChromeClient webViewConnection;
    protected boolean reportSearchErrors = true;
    protected String agentPackage = "com.torlelin.agent";
    protected boolean agentRegistered;
    protected String chromePackage = "com.android.chrome";

    protected BaseAndroidDevice(AndroidDeviceHandle dev) {
        super(new DeviceDescriptor(dev.getSerialNumber()));
        adbDevice = dev.getShell();
        connectChrome();
    }

    protected BaseAndroidDevice(DeviceDescriptor devInfo) {
        super(devInfo);
    }

    protected BaseAndroidDevice(CloudServerDeviceInfo devInfo) {
        super(new DeviceDescriptor(devInfo.getSerialNumber()));
    }

    /**
     * Opens adb to the descriptor's serial and connects to Chrome.
     */
    protected void initDevice() {
        adbDevice = new AdbShell(deviceInfo.getSerialNumber());
        connectChrome();
    }

    /**
     * Chrome is reached through one DevTools connection; the descriptor's chrome.native property
     * chooses it as the native Chrome client too.
     */
    private void connectChrome() {
        nativeChrome = Boolean.parseBoolean(getDeviceProperty("chrome.native"));
        chromeClient = new ChromeClient(adbDevice, chromePackage);
        webViewConnection = chromeClient;
        nativeChromeClient = nativeChrome ? chromeClient : null;
    }

    public abstract InstallResult installAndLaunch(String apkPathOrAppName, boolean instrumented, boolean keepInfo,
                                                   int appFlags, long lookupTimeout, KeystoreInfo instrumentationConfig);

    public abstract void launchApp(String appName, CommandParams params);

    protected abstract boolean uninstallApp(String applicationID, boolean b, boolean removeData, boolean cleanLocal,
                                            boolean removeInstrumentation);

    protected abstract boolean isInstrumentationMode();

    public abstract String executeJavaScript(WebElement element, int flags, String command, long timeout);

    public abstract boolean waitForInstrumentedElements(long timeout);

    public abstract InetAddress getIpAddress();

    public AdbShell getAdbDevice() {
        return adbDevice;
    }

    /**
     * CPU use per package (percent) from dumpsys cpuinfo, its TOTAL line under no package, and
     * memory use per package (PSS in kB) from dumpsys meminfo.
     */
    @Override
    public HashMap<String, String> readMonitoringData() {
        HashMap<String, String> data = new HashMap<>();
        Matcher cpu = CPU.matcher(adbDevice.execute("shell", "dumpsys", "cpuinfo"));
        while (cpu.find()) {
            data.put(MonitorMetric.CPU.value() + (cpu.group(2) == null ? "" : ":" + cpu.group(2)), cpu.group(1));
        }
        Matcher memory = MEMORY.matcher(adbDevice.execute("shell", "dumpsys", "meminfo"));
        while (memory.find()) {
            data.putIfAbsent(MonitorMetric.MEMORY.value() + ":" + memory.group(2), memory.group(1).replace(",", ""));
        }
        return data;
    }

    public String getPlatformName() {
        return "android";
    }

    public boolean isReady() {
        return !launchState.isInProgress();
    }

    public void goHome() {
        sendKeys("{HOME}", null, -1, false, 0, 0);
    }

    public String runAdbCommand(String[] args) {
        return adbDevice.execute(args);
    }

    public String runShellCommand(String command, int timeout) {
        return adbDevice.executeWithTimeout(timeout, "shell", command);
    }

    protected void println(String text) {
        System.out.println(text);
    }

    /**
     * Key names in braces, such as {HOME}, are sent as key events (KEYCODE_HOME); the text between
     * them is typed. The element and the coordinates are not used over adb.
     */
    public void sendKeys(String keys, WebElement element, int webId, boolean secure, int x, int y) {
        Matcher key = KEY.matcher(keys);
        int start = 0;
        while (key.find()) {
            typeText(keys.substring(start, key.start()));
            adbDevice.execute("shell", "input", "keyevent", "KEYCODE_" + key.group(1).toUpperCase());
            start = key.end();
        }
        typeText(keys.substring(start));
    }

    private void typeText(String text) {
        if (!text.isEmpty()) {
            adbDevice.execute("shell", "input", "text", text.replace(" ", "%s"));
        }
    }

    /**
     * Starts the activity, or the package's launcher activity when none is given, after stopping
     * the package if asked. The launch stays in progress until the caller ends it.
     */
    public void startActivity(String pkg, String activity, boolean stopBefore) {
        launchState.setInProgress(true);
        if (stopBefore) {
            applicationClose(pkg);
        }
        String out = activity == null
                ? adbDevice.execute("shell", "monkey", "-p", pkg, "-c", "android.intent.category.LAUNCHER", "1")
                : adbDevice.execute("shell", "am", "start", "-n", pkg + "/" + activity);
        if (out.contains("Error") || out.contains("No activities found")) {
            launchState.setInProgress(false);
            throw new InternalException(null, "Failed to start " + pkg + ": " + out.trim(), InternalException.OPERATION_FAILURE);
        }
    }

    public void applicationClose(String pkg) {
        adbDevice.execute("shell", "am", "force-stop", pkg);
    }

    public void applicationClearData(String pkg) {
        adbDevice.execute("shell", "pm", "clear", pkg);
    }

    public boolean isApplicationRunning(String pkg) {
        return AndroidDeviceUtils.isProcessRunning(adbDevice, pkg);
    }

    public boolean isChromeInForeground() {
        Matcher focus = FOCUS.matcher(adbDevice.execute("shell", "dumpsys", "window", "windows"));
        return focus.find() && chromePackage.equals(focus.group(1));
    }

    /**
     * Launches a built-in application (such as "chrome:") or, for other names, the application
     * the name resolves to.
     */
    public void launchBuiltInApplication(String appName, boolean stopBefore, boolean instrumented) {
        String app = ApplicationLookup.getBuiltInApplication(appName);
        setCurrentApplication(app != null ? app : resolveApplication(appName));
        startActivity(packageName, activityName, stopBefore);
        launchState.setInProgress(false);
    }

    /**
     * The OS version as a number: "4.4.2" gives 4.4, "9" gives 9.0.
     */
    public double getVersion() {
        if (version == null) {
            Matcher number = VERSION.matcher(adbDevice.execute("shell", "getprop", AndroidProp.OS_VERSION.get()));
            version = number.find() ? Double.valueOf(number.group()) : 0d;
        }
        return version;
    }

    /**
     * The device's system properties (getprop).
     */
    public Properties getDeviceProperties() {
        Properties props = new Properties();
        Matcher line = PROPERTY.matcher(adbDevice.execute("shell", "getprop"));
        while (line.find()) {
            props.setProperty(line.group(1), line.group(2));
        }
        return props;
    }

    /**
     * A property of the device's descriptor.
     */
    public String getDeviceProperty(String key) {
        return deviceInfo.getProperties().getProperty(key);
    }

    /**
     * Installs the skeleton first when one is given, then the APK; a failure throws.
     */
    protected void installApk(boolean keepInfo, String apkPath, String skeletonPath) {
        for (String path : skeletonPath != null ? new String[]{skeletonPath, apkPath} : new String[]{apkPath}) {
            if (!AndroidDeviceUtils.installApk(adbDevice, path, keepInfo, INSTALL_TIMEOUT)) {
                throw new InternalException(null, "Failed to install " + path, InternalException.OPERATION_FAILURE);
            }
        }
    }

    /**
     * A managed application is installed as the repository holds it.
     */
    protected InstallResult installManagedApplication(ApplicationEntry entry, boolean instrumented, boolean keepInfo,
                                                      KeystoreInfo keystore) {
        installApk(keepInfo, entry.getFile().getAbsolutePath(), null);
        return buildInstallResult(entry.getPackageName(), entry.getVersionName());
    }

    protected InstallResult buildInstallResult(String appPackage, String version) {
        InstallResult result = new InstallResult();
        result.setPackageName(appPackage);
        result.setVersion(version);
        return result;
    }

    /**
     * The "package/activity" an application name stands for: the "cloud:" prefix is dropped, a
     * repository entry gives its package, any other name is a package (or already
     * "package/activity").
     */
    protected String resolveApplication(String appName) {
        String name = appName.startsWith("cloud:") ? appName.substring("cloud:".length()) : appName;
        ApplicationEntry entry = name.contains("/") ? null : ApplicationRepository.getInstance().findApplication(name);
        return entry != null ? entry.getPackageName() : name;
    }

    /**
     * Makes the resolved application current; a bare package has no activity.
     */
    protected void setCurrentApplication(String app) {
        String[] parts = app.split("/", 2);
        packageName = parts[0];
        activityName = parts.length > 1 ? parts[1] : null;
    }

    protected boolean uninstallCloudApplication(String app, boolean keepData) {
        return AndroidDeviceUtils.uninstallPackage(adbDevice, app.split("/")[0], !keepData);
    }

    public LaunchState getLaunchState() {
        return launchState;
    }

    /**
     * Forgets the instrumented application's agent.
     */
    protected void clearLocalState() {
        instrumentationHandler = null;
    }

    protected DeviceClient getDeviceClient(boolean connect) {
        return () -> pkg -> {
            String path = adbDevice.execute("shell", "pm", "path", pkg);
            return !path.contains("package:");
        };
    }

    protected void registerFeature(DeviceFeature feature, Object implementation) {
        features.put(feature, implementation);
    }

    /**
     * Location is mocked by the OS version's rules, so the provider is made for that version.
     */
    protected double createLocationProvider() {
        return getVersion();
    }

    /* The instrumented application's agent and Chrome */

    /**
     * Finds the index-th element through the agent, trying until the timeout; a miss throws while
     * search errors are reported, else gives null.
     */
    protected String findElement(String by, String value, int index, long timeout, WebElement parent,
                                 boolean visibleOnly, String frame) {
        long end = System.currentTimeMillis() + timeout;
        while (true) {
            String id = instrumentationHandler == null ? null : instrumentationHandler.findElement(by, value, index);
            if (id != null) {
                return id;
            }
            if (System.currentTimeMillis() >= end) {
                break;
            }
            ThreadUtils.sleep(200L);
        }
        if (reportSearchErrors) {
            throw new InternalException(null, "Element not found: " + by + "=" + value, InternalException.OPERATION_FAILURE);
        }
        return null;
    }

    protected String sendCommand(String prefix, String script, WebElement element) {
        if (instrumentationHandler == null) {
            throw new InternalException(null, "Instrumentation is not initialized.", InternalException.DEVICE_INTERACTION);
        }
        return instrumentationHandler.sendCommand(prefix + script);
    }

    /** Input reaches the screen through adb's input command. */
    protected AdbShell getScreenInjector() {
        return adbDevice;
    }

    /** The agent is started with the descriptor's properties. */
    protected Properties getLaunchOptions() {
        return deviceInfo.getProperties();
    }

    protected ChromeClient getChromeClient() {
        return chromeClient;
    }

    /** Whether a launch is under way. */
    public static class LaunchState {
        private volatile boolean inProgress;

        public boolean isInProgress() {
            return inProgress;
        }

        public void setInProgress(boolean inProgress) {
            this.inProgress = inProgress;
        }
    }

    /** The device's client, down to its application manager. */
    protected interface DeviceClient {
        ApplicationManager getApplicationManager();
    }

    protected interface ApplicationManager {
        boolean isApplicationMissing(String packageName);
    }
}
