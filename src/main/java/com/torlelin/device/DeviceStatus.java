/*
 * Two states in which a device is reported through DeviceStatusListener.deviceStatusChange.
 */
package com.torlelin.device;

public enum DeviceStatus {
    Open, Offline
}
