/*
 * Base monitor holding a device id and a volatile stop flag that start clears and stop sets; its
 * collectSample yields null.
 */
package com.torlelin.monitor;

public abstract class DeviceMonitor implements MonitorHandler {
	protected final String deviceId;
	protected volatile boolean stop = false;

	public DeviceMonitor(String deviceId){
		this.deviceId = deviceId;
	}

	@Override
	public DeviceMonitorSample collectSample(Object notificationObj) {
		return null;
	}
	
	@Override
	public void start() {
		stop = false;
	}

	@Override
	public void stop() {
		stop = true;
	}
}
