// Stand-in for the agent inside an instrumented application (the product's agent is not had here).
package com.torlelin.image.agent.android.adb.screen.injector;

import com.torlelin.device.DeviceDescriptor;
import com.torlelin.device.android.AdbShell;
import com.torlelin.device.android.AndroidDeviceUtils;
import com.torlelin.utils.script.JsEngine;

import java.util.List;
import java.util.Properties;

import org.openqa.selenium.WebDriverException;

/**
 * init() connects when the application is installed on the device; its views (the activity's root
 * view) are found while the application's process runs; "javascript.run:" commands run with the
 * project's JsEngine. The security mode and the views are kept in memory.
 */
public class AndroidInstrumentationHandlerImpl {
    private static final String JAVASCRIPT_RUN = "javascript.run:";
    private static final List<String> VIEWS = List.of("android.view.View");

    private final AdbShell adb;
    private final String packageName;
    private final String productVersion;
    private String securityMode;
    private boolean connected;

    public AndroidInstrumentationHandlerImpl(AdbShell adb, AdbShell screenInjector, String packageName,
            String activityName, DeviceDescriptor device, Properties launchOptions, String productVersion,
            Boolean securityMode) {
        this.adb = adb;
        this.packageName = packageName;
        this.productVersion = productVersion;
        this.securityMode = Boolean.TRUE.equals(securityMode) ? "on" : "off";
    }

    public void init() {
        String path = adb.execute("shell", "pm", "path", packageName);
        if (!path.contains("package:")) {
            throw new IllegalStateException("Instrumented application is not installed: " + packageName);
        }
        connected = true;
    }

    public boolean isInstrumentationMode() {
        return connected;
    }

    /**
     * The version the application was instrumented with: this product's major.minor, 0 when it
     * cannot be told.
     */
    public double getInstrumentationVersion() {
        try {
            String[] parts = productVersion.split("\\.");
            return Double.parseDouble(parts[0] + "." + (parts.length > 1 ? parts[1] : "0"));
        } catch (RuntimeException e) {
            return 0d;
        }
    }

    public void setSecurityMode(String mode) {
        this.securityMode = mode;
    }

    /**
     * The id of the index-th view of the given class, or null.
     */
    public String findElement(String by, String value, int index) {
        if (!connected || !"class".equals(by) || !isRunning()) {
            return null;
        }
        int found = -1;
        for (int i = 0; i < VIEWS.size(); i++) {
            if (VIEWS.get(i).equals(value) && ++found == index) {
                return "view:" + i;
            }
        }
        return null;
    }

    public String sendCommand(String command) {
        if (!connected || !command.startsWith(JAVASCRIPT_RUN)) {
            throw new WebDriverException("Unsupported command: " + command);
        }
        try {
            return JsEngine.INSTANCE.runJavaScript(command.substring(JAVASCRIPT_RUN.length()), 0);
        } catch (RuntimeException e) {
            throw new WebDriverException(e.getMessage(), e);
        }
    }

    private boolean isRunning() {
        return AndroidDeviceUtils.isProcessRunning(adb, packageName);
    }
}
