package com.torlelin.device;

import com.torlelin.cloudserver.api.CloudServerDeviceInfo;

import java.util.Properties;

/**
 * What is known of a device: its serial, category, whether it is reached remotely, and its
 * properties (per-device settings such as the Chrome load timeout).
 */
public class DeviceDescriptor {
    private final String serialNumber;
    private DeviceCategory category = DeviceCategory.PHONE;
    private boolean remote;
    private final Properties properties = new Properties();

    public DeviceDescriptor(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    /**
     * True for a device reached through the cloud rather than attached to this host.
     */
    public boolean isRemote() {
        return remote;
    }

    public DeviceCategory getDeviceCategory() {
        return category;
    }

    public void setCategory(DeviceCategory category) {
        this.category = category;
    }

    public Properties getProperties() {
        return properties;
    }

    /**
     * A cloud device is remote; its category and properties are taken from the cloud server.
     */
    public void applyCloudInfo(CloudServerDeviceInfo info) {
        remote = true;
        category = DeviceCategory.toDeviceCategory(info.getDeviceCategory());
        if (info.getProperties() != null) {
            properties.putAll(info.getProperties());
        }
    }
}
