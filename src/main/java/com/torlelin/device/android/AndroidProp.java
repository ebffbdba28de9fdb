package com.torlelin.device.android;

/**
 * Android system properties the device code reads (getprop names).
 */
public enum AndroidProp {
    IP_ADDRESS("dhcp.wlan0.ipaddress"),
    OS_VERSION("ro.build.version.release"),
    CHARACTERISTICS("ro.build.characteristics");

    private final String name;

    AndroidProp(String name) {
        this.name = name;
    }

    public String get() {
        return name;
    }
}
