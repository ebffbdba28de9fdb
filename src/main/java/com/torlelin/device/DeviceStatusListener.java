package com.torlelin.device;

/**
 * Told by DeviceManager of changes to its devices.
 */
public interface DeviceStatusListener {

    void deviceAdded(Device device);

    void deviceEdited(Device device);

    void deviceStatusChange(Device device, DeviceStatus status);

    void deviceRemoved(Device device);

    void stopRecording(Device device);
}
