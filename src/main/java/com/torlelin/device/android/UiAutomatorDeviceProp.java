/*
 * Maps each device property used by AndroidDeviceApi.getDeviceProperty to the key string returned
 * by get(), e.g. IMEI gives "imei".
 */
package com.torlelin.device.android;

public enum UiAutomatorDeviceProp
{
    SIM_SERIAL_NUMBER("simNumber"),
    NETWORK_OPERATOR_NAME("operatorName"),
    NETWORK_OPERATOR_ID("operatorID"),
    IMEI("imei");

    private final String name;

    UiAutomatorDeviceProp(String name) {
        this.name = name;
    }

    public String get() {
        return name;
    }
}
