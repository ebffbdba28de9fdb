// Stand-in for Chrome's DevTools on the device (a browser on a device, not had here).
package com.torlelin.image.agent.android.chrome;

import com.torlelin.device.android.AdbShell;
import com.torlelin.device.android.AndroidDeviceUtils;
import com.torlelin.utils.script.JsEngine;

import java.util.ArrayList;
import java.util.List;

import org.openqa.selenium.WebDriverException;

/**
 * Tabs are kept in memory, one open at first, and listed only while Chrome's process runs on the
 * device; scripts run with the project's JsEngine.
 */
public class ChromeClient {
    private final AdbShell adb;
    private final String chromePackage;
    private final List<String> tabs = new ArrayList<>(List.of("1"));
    private String activeTab = "1";

    public ChromeClient(AdbShell adb, String chromePackage) {
        this.adb = adb;
        this.chromePackage = chromePackage;
    }

    public String executeScript(String script, long timeout) {
        try {
            return JsEngine.INSTANCE.runJavaScript(script, timeout);
        } catch (RuntimeException e) {
            throw new WebDriverException(e.getMessage(), e);
        }
    }

    public String executeJavaScript(String script, long timeout) {
        return executeScript(script, timeout);
    }

    public synchronized String getActiveTabId() {
        return isRunning() ? activeTab : null;
    }

    public synchronized List<String> getTabIdList() {
        return isRunning() ? new ArrayList<>(tabs) : new ArrayList<>();
    }

    public synchronized boolean switchToTab(String tabId) {
        if (!isRunning() || !tabs.contains(tabId)) {
            return false;
        }
        activeTab = tabId;
        return true;
    }

    private boolean isRunning() {
        return AndroidDeviceUtils.isProcessRunning(adb, chromePackage);
    }
}
