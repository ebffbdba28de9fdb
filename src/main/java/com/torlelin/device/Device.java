package com.torlelin.device;

import java.util.HashMap;

/**
 * A device the project drives; the Android devices implement it.
 */
public interface Device {

    DeviceDescriptor getDeviceInfo();

    /**
     * Reads the device's raw monitoring data now: metric key (MonitorMetric.value()), optionally
     * followed by ':' and a package, mapped to the value, e.g. "cpu:com.example.app" -> "12.5".
     */
    HashMap<String, String> readMonitoringData();
}
