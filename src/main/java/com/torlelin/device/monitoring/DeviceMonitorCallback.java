package com.torlelin.device.monitoring;

import java.util.HashMap;

/**
 * Receives a device's raw monitoring data from DeviceMonitorRegistry.
 */
public interface DeviceMonitorCallback {

    void onMonitoringData(HashMap<String, String> rawData);

    /**
     * Milliseconds between two reads of the device's data.
     */
    long getPollingInterval();
}
