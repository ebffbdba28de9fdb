package com.torlelin.device;

/**
 * Features a device registers beside its own operations.
 */
public enum DeviceFeature {
    LOCATION
}
