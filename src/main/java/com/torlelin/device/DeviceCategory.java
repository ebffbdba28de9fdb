package com.torlelin.device;

public enum DeviceCategory {
    PHONE, TABLET, WATCH, TV;

    /**
     * The category of the given name, ignoring case; PHONE for a null or unknown name.
     */
    public static DeviceCategory toDeviceCategory(String name) {
        for (DeviceCategory category : values()) {
            if (category.name().equalsIgnoreCase(name)) {
                return category;
            }
        }
        return PHONE;
    }
}
