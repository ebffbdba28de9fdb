/*
 * Forwards an Android monitor's pushed data and polling interval queries to the service that
 * MonitorRegistry holds for the monitor's device id.
 */
package com.torlelin.monitor;

import com.torlelin.device.monitoring.DeviceMonitorCallback;

import java.util.HashMap;

/**
 * Hands the data pushed for an Android monitor's device to that device's DeviceMonitorService.
 */
class DeviceCallback implements DeviceMonitorCallback {
	private final AndroidDeviceMonitor monitor;

	DeviceCallback(AndroidDeviceMonitor monitor) {
		this.monitor = monitor;
	}

	/**
	 * Looked up on every call rather than kept, so a service registered or replaced later is the
	 * one used.
	 */
	private DeviceMonitorService service() {
		return MonitorRegistry.getInstance().getMonitor(monitor.deviceId);
	}

	@Override
	public void onMonitoringData(HashMap<String, String> rawData) {
		service().collectSample(rawData);
	}

	@Override
	public long getPollingInterval() {
		return service().getPollingInterval();
	}
}
