package com.torlelin.device;

/**
 * A location to apply on a device (AndroidDeviceApi.applyLocation).
 */
public class DeviceLocation {
}
