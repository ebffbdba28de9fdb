/*
 * Carries one Android APK install for an instrumented-capable device through steps that share this
 * object's fields. install first resolves the path, downloading URLs and deleting the copy
 * afterwards, and consults the application repository when no local file exists. It then decides
 * the skeleton path, instruments the APK when needed and reads the package from the APK if it is
 * still unknown. Finally it uninstalls and installs through the device, with one retry. The
 * repository lookup and the instrumentation step both overwrite apkPath, appPackage, mainActivity,
 * skeletonPath, prebuilt and instrumented, so later steps see their results. Because install
 * mutates these fields, each instance fits a single call.
 */
package com.torlelin.device;

import com.torlelin.device.instrumentation.InstrumentationRegistry;
import com.torlelin.device.instrumentation.android.AndroidInstrumentation;
import com.torlelin.device.instrumentation.android.ApkInfo;
import com.torlelin.device.instrumentation.android.InstrumentationResult;
import com.torlelin.device.instrumentation.android.InstrumentationUtils;
import com.torlelin.device.instrumentation.android.KeystoreInfo;
import com.torlelin.image.agent.InternalException;
import com.torlelin.imagestudio.apps.ApplicationEntry;
import com.torlelin.imagestudio.apps.ApplicationLookup;
import com.torlelin.imagestudio.apps.ApplicationRepository;
import com.torlelin.imagestudio.apps.InstallMode;
import com.torlelin.imagestudio.apps.UsageReporter;
import com.torlelin.imagestudio.model.ImageStudioSession;
import com.torlelin.imagestudio.model.SettingKey;
import com.torlelin.utils.FileUtils;
import com.torlelin.utils.Messages;

import java.io.File;

class ApplicationInstaller {

    private String apkPath;
    private boolean instrumented;
    private boolean keepData;
    private int flags;
    /**
     * Passed to ApplicationLookup.find as its second argument when the repository is searched.
     */
    private long maxFileAge;
    private KeystoreInfo instrumentationConfig;
    private String appPackage;
    private String mainActivity;
    /**
     * Path of the sibling a.<apk name> file; it is passed to installApk, and set to null before
     * installing when the file does not exist.
     */
    private String skeletonPath;
    private boolean prebuilt;
    private File downloadedFile;
    private String version;
    /**
     * Whether skeletonPath names an existing file; it also tells uninstallApp to remove the
     * instrumentation test package.
     */
    private boolean skeletonExists;
    /**
     * Target device; its uninstallApp, installApk, installManagedApplication and current
     * packageName are used directly.
     */
    final InstrumentedAndroidDevice device;

    public ApplicationInstaller(InstrumentedAndroidDevice device, String apkPath, boolean instrumented, boolean keepData, int flags, long maxFileAge, KeystoreInfo instrumentationConfig) {
        this.device = device;
        this.appPackage = null;
        this.mainActivity = null;
        this.skeletonPath = null;
        this.prebuilt = false;
        this.downloadedFile = null;
        this.version = null;
        this.apkPath = apkPath;
        this.instrumented = instrumented;
        this.keepData = keepData;
        this.flags = flags;
        this.maxFileAge = maxFileAge;
        this.instrumentationConfig = instrumentationConfig;
    }

    public InstallResult install() {

        // Checked before resolveFilePath rewrites apkPath, because afterwards the value is a local
        // path and no longer looks like a URL.
        boolean delLocal = FileUtils.isUrl(apkPath);

        apkPath = AbstractDevice.resolveFilePath(apkPath);
        if (delLocal) {
            downloadedFile = new File(apkPath);
        }
        try {

            File binFile = new File(apkPath);
            if (binFile.exists()) {

                // User file is specified
            } else {

                // A non-null result comes only from a managed install, which has done the whole
                // job. Otherwise the lookup has only updated fields, and install continues.
                InstallResult info = resolveFromRepository();
                if (info != null) {
                    return info;
                }
            }

            // will fill instrumentation env from user file if exists
            String inputFile = resolveApkPath(new File(apkPath));

            // Reached with a null package only when neither the repository nor instrumentation
            // supplied one. A failure is logged and leaves the package null, which skips the
            // blacklist check and the stop decision below.
            if (appPackage == null) {
                // try to get it from the file
                try {
                    ApkInfo pi = InstrumentationUtils.readApkInfo(new File(apkPath), true);
                    appPackage = pi.packageName;
                    mainActivity = pi.activityName;

                } catch (Exception e) {
                    AbstractDevice._log.warn("Exception during getting package from " + apkPath, e);
                }
            }

            boolean stopBefore = isCurrentPackage();
            // A missing skeleton file is dropped so installApk is given null rather than a path
            // that does not exist.
            if (!skeletonExists) {
                AbstractDevice._log.warn("Skeleton doesn't exist: " + skeletonPath);
                skeletonPath = null;
            }

            // Install on device, retrying once on failure.
            installWithRetry(inputFile, stopBefore);

            // Usage is reported only after a successful install. Its mode follows the instrumented
            // flag as it stands after the repository lookup may have cleared it.
            InstallResult ret = buildResult();
            UsageReporter.report(appPackage, "android",
                    instrumented ? InstallMode.INSTRUMENTED : InstallMode.DEBUG,
                    1);
            return ret;

        } finally {
            if (delLocal) {
                org.apache.commons.io.FileUtils.deleteQuietly(downloadedFile);
            }
        }
    }

    private String resolveApkPath(File binFile) {

        // Instrumented installs look for a skeleton next to the APK: for /apps/my.apk that is
        // /apps/a.my.apk. This replaces any skeleton path the repository lookup set.
        if (instrumented) {
            // If instumentation env is defined, use it, no need to instrument
            skeletonPath = new File(binFile.getParentFile(), "a." + binFile.getName()).getAbsolutePath();
        }

        skeletonExists = (skeletonPath != null && new File(skeletonPath).exists());

        File apkFile = new File(apkPath);
        // apkPath may have been replaced by a repository file, so existence is checked again, and
        // a missing file fails the install.
        if (!apkFile.exists()) {
            throw new RuntimeException("File not found: " + apkPath);
        }
        String inputFile = apkPath;

        // Try to instrument binary
        if (!skeletonExists && instrumented) {
            // Instrumentation runs only when no skeleton exists; an existing skeleton means the
            // APK is installed as is.
            inputFile = instrumentApk(apkFile, inputFile);
        }
        return inputFile;
    }

    private InstallResult buildResult() {

        InstallResult ret = new InstallResult();
        ret.setPackageName(appPackage);
        ret.setMainActivity(mainActivity);
        ret.setVersion(version);
        return ret;
    }

    /**
     * Exactly one retry: the second uninstall and install run outside any handler, so a second
     * failure propagates to install. The keep flag is passed inverted, cleanLocal comes from
     * stopBefore, and the instrumentation package is removed when a skeleton exists.
     */
    private void installWithRetry(String inputFile, boolean stopBefore) {
        try {
            device.uninstallApp(
                    appPackage,
                    false,
                    !keepData,
                    stopBefore,
                    skeletonExists);

            // do install action
            device.installApk(
                    keepData,
                    inputFile,
                    skeletonPath);
        } catch(Exception e) {

            // 2nd attempt
            AbstractDevice._log.warn("Failed to install apk. Retrying.", e);

            device.uninstallApp(
                    appPackage,
                    false,
                    !keepData,
                    stopBefore,
                    skeletonExists);

            // do install action
            device.installApk(
                    keepData,
                    inputFile,
                    skeletonPath);
        }
    }

    /**
     * Also rejects blacklisted packages. It returns true when the package is known and the device
     * either has no current package or is already on this one. For example, installing com.a while
     * com.a is current gives true, while com.b current gives false.
     */
    private boolean isCurrentPackage() {
        boolean stopBefore = false;
        if (appPackage != null) {

            // Check in the blacklist
            if (ApplicationLookup.isBlacklisted(appPackage)) {
                throw new InternalException(null, Messages.getString("application.blacklist.message"), InternalException.OPERATION_FAILURE);
            }

            if (device.packageName == null) {
                stopBefore = true;
            } else  if (device.packageName.equals(this.appPackage)) {
                stopBefore = true;
            }
        }
        return stopBefore;
    }

    /**
     * The instrumentation result replaces the package, main activity and prebuilt state. When it
     * yields a signed APK, that copy is recorded against binFile in the repository and becomes the
     * file to install, and the reloaded repository is handed to InstrumentationRegistry. Any
     * failure is rethrown as a RuntimeException, which aborts the install.
     */
    private String instrumentApk(File binFile, String inputFile) {

        try {
            // Build instrumented package if needed
            InstrumentationResult is = AndroidInstrumentation.instrument(null, apkPath, true,
                    null, flags, instrumentationConfig);

            appPackage = is.getPackageName();
            mainActivity = is.getMainActivity();
            prebuilt = is.isPrebuilt();

            File signedApk = is.getSignedApk();
            if (signedApk != null) {

                // We have signedApk
                ApplicationRepository.getInstance().addSignedCopy(binFile, signedApk.getName());
                inputFile = signedApk.getAbsolutePath();
                ApplicationRepository.getInstance().setSignedName(signedApk.getName());
                InstrumentationRegistry.update(ApplicationRepository.getInstance().reload());
            }

            // Prebuilt results keep the skeleton state set earlier; otherwise the result's
            // skeleton file is taken and its existence rechecked.
            if (!prebuilt) {
                skeletonPath = is.getSkeletonFile().getAbsolutePath();
                skeletonExists = (skeletonPath != null) && (new File(skeletonPath).exists());
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return inputFile;
    }

    protected InstallResult resolveFromRepository() {

        if (ApplicationRepository.getInstance().getApplicationCount() == 0) {
            ApplicationRepository.getInstance().reload(); // Reload if is not initialized
        }
        // apkPath is not an existing file here, so it serves as a lookup key; a blacklisted match
        // aborts the install.
        ApplicationEntry pkg = ApplicationLookup.find(apkPath, maxFileAge);
        if (pkg != null) {

            // now try to find by package

            // Check in the blacklist
            if (pkg.isBlacklisted()) {
                throw new InternalException(null, Messages.getString("application.blacklist.message"), InternalException.OPERATION_FAILURE);
            }

            // Prebuilt package found
            prebuilt = pkg.isPrebuilt();
            // Prebuilt entries change only the APK path and package; version-2 entries also turn
            // instrumentation off.
            if (prebuilt) {
                apkPath = pkg.getFile().getAbsolutePath();
                appPackage = pkg.getPackageName();
                if (pkg.getVersion() == 2) {
                    // Istrumentation is disabled for 2.0 installation
                    instrumented = false;
                }
            } else {

                if (pkg.isManaged()) {

                    return device.installManagedApplication(pkg, instrumented, keepData, instrumentationConfig);
                } else {


                    File signedFile = pkg.getFile();
                    apkPath = signedFile.getAbsolutePath();
                    skeletonPath = new File(signedFile.getParentFile(), "a." + signedFile.getName()).getAbsolutePath();
                    appPackage = pkg.getPackageName();
                    if (pkg.getVersion() == 2) {
                        // Instrumentation is disabled for 2.0 installation
                        instrumented = false;
                    }
                    version = pkg.getVersionName();
                }
            }
        } else {
            // With no repository match, the session setting can switch instrumentation on even
            // when the caller did not ask for it.
            if (ImageStudioSession.getInstance().getBoolean(SettingKey.INSTRUMENTATION_NEW_VERSION)) {
                instrumented = true;
            }
        }
        return null;
    }

}
