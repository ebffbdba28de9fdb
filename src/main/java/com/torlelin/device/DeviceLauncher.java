package com.torlelin.device;

import java.util.List;

/**
 * A device that launches instrumented applications and Chrome: the browser's tabs, its data and
 * page load timeout, and the instrumented application's security mode.
 */
public interface DeviceLauncher {

    boolean usesNativeChrome();

    String getCurrentBrowserTabId();

    List<String> getTabIdList2();

    boolean switchToTab2(String tabId);

    boolean clearAppData(boolean disableAppSecurity, boolean keepData);

    int getLoadTimeout();

    void setLoadTimeout(int timeout);

    int readDefaultLoadTimeout();

    void setSecurityMode(String mode);
}
