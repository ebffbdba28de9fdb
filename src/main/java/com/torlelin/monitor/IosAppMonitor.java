package com.torlelin.monitor;

import com.torlelin.device.DeviceSampleSink;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Polls a remote iOS device the same way as IosDeviceMonitor.
 */
public class IosAppMonitor extends IosDeviceMonitor {

	public IosAppMonitor(String deviceId, DeviceSampleSink sink, AtomicLong pollingInterval) {
		super(deviceId, sink, pollingInterval);
	}
}
