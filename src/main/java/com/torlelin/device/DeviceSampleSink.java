package com.torlelin.device;

/**
 * Receives a device's raw monitoring data.
 */
public interface DeviceSampleSink {

    void collectSample(Object rawData);
}
