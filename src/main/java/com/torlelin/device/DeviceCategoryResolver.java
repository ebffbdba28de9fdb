package com.torlelin.device;

import com.torlelin.device.android.AndroidDeviceHandle;
import com.torlelin.device.android.AndroidProp;

/**
 * Tells a device's category from its ro.build.characteristics property ("default", "tablet",
 * "watch", "tv", possibly several, comma separated).
 */
public final class DeviceCategoryResolver {

    private DeviceCategoryResolver() {
    }

    public static DeviceCategory resolve(AndroidDeviceHandle handle) {
        String characteristics = handle.getShell().execute("shell", "getprop", AndroidProp.CHARACTERISTICS.get());
        for (String name : characteristics.trim().split(",")) {
            DeviceCategory category = DeviceCategory.toDeviceCategory(name.trim());
            if (category != DeviceCategory.PHONE) {
                return category;
            }
        }
        return DeviceCategory.PHONE;
    }
}
