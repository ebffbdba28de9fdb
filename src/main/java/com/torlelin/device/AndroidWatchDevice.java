/*
 * Drives an Android watch over adb without instrumentation: it installs, uninstalls and starts
 * apps natively, and rejects any request for an instrumented install or launch with a user-input
 * error. installAndLaunch turns its argument into a local APK. When no such file exists, it falls
 * back to the application repository. It then removes any existing copy of the package through
 * uninstallApp and installs the new one through the inherited installApk. Operations that need
 * instrumentation or a WebView, such as JavaScript execution, element waits and IP lookup, either
 * throw or report false.
 */
package com.torlelin.device;

import com.torlelin.image.agent.InternalException;
import com.torlelin.cloudserver.api.CloudServerDeviceInfo;
import com.torlelin.device.android.AndroidDeviceHandle;
import com.torlelin.device.instrumentation.android.ApkInfo;
import com.torlelin.device.instrumentation.android.InstrumentationUtils;
import com.torlelin.device.instrumentation.android.KeystoreInfo;
import com.torlelin.image.agent.commands.CommandParams;
import com.torlelin.imagestudio.apps.ApplicationEntry;
import com.torlelin.imagestudio.apps.ApplicationLookup;
import com.torlelin.imagestudio.apps.ApplicationRepository;
import com.torlelin.utils.FileUtils;
import com.torlelin.utils.ThreadUtils;

import java.io.File;
import java.net.InetAddress;

import org.openqa.selenium.WebElement;

/**
 * Android watch device (no instrumentation)
 *
 */
public class AndroidWatchDevice extends BaseAndroidDevice {

    /**
     * Wraps a live adb handle and sets the watch category on both the device and its descriptor;
     * the other two constructors set it only on the device before initDevice runs.
     */
    public AndroidWatchDevice(AndroidDeviceHandle dev) {
        super(dev);

        setDeviceCategory(DeviceCategory.WATCH);
        deviceInfo.setCategory(DeviceCategory.WATCH);
    }

    /**
     * Registers the descriptor under the snd key, then initializes the device from it.
     */
    public AndroidWatchDevice(DeviceDescriptor devInfo, String snd) {
        super(devInfo);
        setDeviceCategory(DeviceCategory.WATCH);
        DeviceRegistry.register(snd, devInfo);
        initDevice();
    }

    /**
     * The cloud server's info is merged into the device descriptor before initDevice runs.
     */
    public AndroidWatchDevice(CloudServerDeviceInfo devInfo) {
        super(devInfo);
        setDeviceCategory(DeviceCategory.WATCH);
        getDeviceInfo().applyCloudInfo(devInfo);
        initDevice();
    }

    /**
     * Navigate to home screen
     */
    @Override
    public void goHome() {
        runAdbCommand(new String[]{"shell", "input", "keyevent", "82"});  // menu key
        // The 200 ms pause separates the first key event from the HOME key sequence sent next.
        ThreadUtils.sleep(200L);
        sendKeys("{HOME}",null, -1, false, 0,0);
    }

    @Override
    public  InstallResult installAndLaunch(String apkPathOrAppName, boolean instrumented, boolean keepInfo,
                                        int appFlags, long lookupTimeout, KeystoreInfo instrumentationConfig) {

        // Watches only take native installs, so an instrumented request fails at once as a
        // user-input error, before any file is resolved or downloaded.
        if (instrumented) {
            String errorMessage = "Instrumented application is not supported in android watch devices";
            _log.error(errorMessage);
            throw new InternalException(null, errorMessage, InternalException.USER_INPUT_ERROR);
        }

        String appPackage = null;
        String version = null;
        String apkPath = null;

        // A URL argument is downloaded by resolveFilePath; recording that here lets the finally
        // block delete the local copy whatever the outcome, including early returns and
        // exceptions.
        boolean delLocal = FileUtils.isUrl(apkPathOrAppName);
        File downloadedFile = null;
        apkPath = resolveFilePath(apkPathOrAppName);
        if (delLocal) {
            downloadedFile = new File(apkPath);
        }
        try {

            File binFile = new File(apkPath);
            // No local file at that path, so the argument is used as a repository lookup key; an
            // empty repository is loaded first.
            if (!binFile.exists()) {

                // last attempt to do lookup by package name
                if (ApplicationRepository.getInstance().getApplicationCount() == 0) {
                    ApplicationRepository.getInstance().reload(); // Reload if is not initialized
                }
                ApplicationEntry pkg = ApplicationLookup.find(apkPath, lookupTimeout);
                if (pkg != null) {

                    if (pkg.isManaged()) {

                        // Managed entries follow their own install route and return at once; the
                        // finally block still runs.
                        return installManagedApplication(pkg, instrumented, keepInfo, null);
                    } else {

                        // Unmanaged entries supply the APK file, package and version. The version
                        // reaches the result only along this path, so a plain file install reports
                        // a null version.
                        apkPath = pkg.getFile().getAbsolutePath();
                        appPackage = pkg.getPackageName();
                        version = pkg.getVersionName();
                    }
                }
            }

            File inputFile = new File(apkPath);
            if (!inputFile.exists()) {
                throw new RuntimeException("File not found: " + apkPath);
            }

            // The package is read from the APK only when the repository gave none. A read failure
            // leaves it null, which skips the uninstall below and yields a result without a
            // package.
            if (appPackage == null) {
                // try to get it from the file
                try {
                    ApkInfo pi = InstrumentationUtils.readApkInfo(new File(apkPath), false);
                    appPackage = pi.packageName;
                } catch (Exception e) {
                    // ignore
                }
            }

            // do uninstall action
            if (appPackage != null) {
                // The keep flag is inverted because uninstallApp adds -k when its flag is false,
                // so a caller asking to keep data ends up with pm's -k, which keeps the data and
                // cache directories.
                uninstallApp(appPackage, false, !keepInfo, false, false);
            }

            // do install action
            installApk(keepInfo, apkPath, null);

            // An empty repository is loaded again before the result is built, covering the case
            // where a direct file path skipped the lookup above.
            if (ApplicationRepository.getInstance().getApplicationCount() == 0) {
                ApplicationRepository.getInstance().reload(); // Reload if is not initialized
            }

            return buildInstallResult(appPackage, version);

        } finally {
            if (delLocal) {
                org.apache.commons.io.FileUtils.deleteQuietly(downloadedFile);
            }
        }
    }

    @Override
    protected boolean uninstallApp(String applicationID, boolean b, boolean keepInfo, boolean cleanLocal, boolean removeInstrumentation) {
        try {
            // Identifiers starting with cloud: are resolved and removed through the cloud route;
            // everything else goes to pm on the device.
            if (applicationID != null && applicationID.startsWith("cloud:")) {
                return uninstallCloudApplication(resolveApplication(applicationID), false);
            } else {

                // An activity component such as com.example.app/.Main is cut to its package,
                // com.example.app.
                if (applicationID != null && applicationID.contains("/")) {
                    applicationID = applicationID.split("/")[0];
                }
                println("Uninstall: " + applicationID);

                String keepData = "";
                if (!keepInfo) {
                    keepData = "-k ";
                }
                // The package is single-quoted so shell metacharacters stay literal. pm's output
                // is printed and true is returned whatever it says; false comes only from a caught
                // exception.
                println(runShellCommand("pm uninstall " + keepData + shellQuote(applicationID), 60000));
                return true;
            }

        } catch (Exception e) {
            _log.error("Exception caught", e);
        }
        return false;
    }

    /**
     * Wraps a value in single quotes, closing and reopening the quoted string around each embedded
     * quote: ab'c becomes 'ab'\''c'. Null becomes an empty quoted string.
     */
    private static String shellQuote(String value) {
        if (value == null) {
            return "''";
        }
        return "'" + value.replace("'", "'\\''") + "'";
    }

    @Override
    protected boolean isInstrumentationMode() {
        return false;
    }

    @Override
    public void launchApp(String appName, CommandParams params) {
        // The relaunch parameter asks for the app to be stopped before its activity starts.
        Boolean stopBeforeLaunch = params.getBoolean("relaunch");
        Boolean useInstrumentation = params.getBoolean("instrumented");
        println("LAUNCH: native launch a: " + appName + ", instu:" + useInstrumentation + " stop: " + stopBeforeLaunch);
        if (useInstrumentation) {
            String error = "Instrumented application is not supported in android watch devices";
            _log.error(error);
            throw new InternalException(null, error, InternalException.USER_INPUT_ERROR);
        }

        // The application resolved from appName is made current before startActivity receives the
        // inherited packageName and activityName fields. The launch state then leaves in-progress,
        // since no instrumentation handshake follows.
        setCurrentApplication(resolveApplication(appName));
        startActivity(packageName, activityName, stopBeforeLaunch);
        getLaunchState().setInProgress(false);
    }

    @Override
    public String executeJavaScript(WebElement webElement, int webId, String command, long timeout) {
        throw new InternalException(null,"Command is not supported for this device", InternalException.DEVICE_INTERACTION);
    }

    /**
     * Always false, because a watch has no instrumented elements; callers waiting for them get an
     * immediate negative.
     */
    @Override
    public boolean waitForInstrumentedElements(long timeout) {
        return false;
    }


    /**
     * Not supported on watch devices.
     */
    @Override
    public InetAddress getIpAddress() {
        throw new InternalException(null, "Retrieval of the local WiFi address of an Android-wear device is not supported",
                InternalException.INTERNAL_ERROR);
    }
}
