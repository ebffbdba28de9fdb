package com.torlelin.device;

/**
 * Per-device settings, read from the device descriptor's properties with a default.
 */
public enum DeviceSetting {
    CHROME_LOAD_TIMEOUT("chrome.load.timeout", 30000);

    private final String key;
    private final int defaultValue;

    DeviceSetting(String key, int defaultValue) {
        this.key = key;
        this.defaultValue = defaultValue;
    }

    /**
     * The descriptor's value for this setting, or the default when it is unset.
     */
    public int readAsIntProperty(DeviceDescriptor descriptor) {
        String value = descriptor.getProperties().getProperty(key);
        return value == null ? defaultValue : Integer.parseInt(value.trim());
    }
}
