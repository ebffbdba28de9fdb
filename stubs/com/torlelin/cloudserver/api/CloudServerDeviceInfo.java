// Stand-in for the cloud server's client API (a server that commands other machines, not had here).
package com.torlelin.cloudserver.api;

import java.util.Properties;

/**
 * The cloud server's description of one of its devices: its adb serial, its category name and its
 * properties.
 */
public class CloudServerDeviceInfo {
    private final String serialNumber;
    private final String deviceCategory;
    private final Properties properties;

    public CloudServerDeviceInfo(String serialNumber, String deviceCategory, Properties properties) {
        this.serialNumber = serialNumber;
        this.deviceCategory = deviceCategory;
        this.properties = properties;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getDeviceCategory() {
        return deviceCategory;
    }

    public Properties getProperties() {
        return properties;
    }
}
