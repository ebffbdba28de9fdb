package com.torlelin.device.android;

/**
 * A callback registered with AndroidDeviceApi.registerCallback.
 */
public interface UiAutomatorCallback {
}
