package com.torlelin.device;

/**
 * Describes a device.
 */
public class DeviceDescriptor {

    private boolean remote;

    /**
     * True for a device reached through the cloud rather than attached to this host.
     */
    public boolean isRemote() {
        return remote;
    }

    public void setRemote(boolean remote) {
        this.remote = remote;
    }
}
