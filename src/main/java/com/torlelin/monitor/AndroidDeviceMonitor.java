/*
 * Monitors one Android device by registering a callback for it with DeviceMonitorRegistry while
 * started, and turns each raw notification into a sample through SampleBuilder.
 */
package com.torlelin.monitor;

import com.torlelin.device.Device;
import com.torlelin.device.DeviceManager;
import com.torlelin.device.monitoring.DeviceMonitorCallback;
import com.torlelin.device.monitoring.DeviceMonitorRegistry;

import org.apache.log4j.Logger;

class AndroidDeviceMonitor extends DeviceMonitor {
	private static final Logger _log = Logger.getLogger(AndroidDeviceMonitor.class);

	private DeviceMonitorCallback deviceListener = null;

	public AndroidDeviceMonitor(String deviceId) {
		super(deviceId);
	}

	@Override
	public DeviceMonitorSample collectSample(Object rawData) {
		return SampleBuilder.buildSample(rawData);
	}

	/**
	 * If the device is unknown, no listener is registered, so a later stop has nothing to remove.
	 */
	@Override
	public void start() {
		super.start();
		Device device = DeviceManager.getInstance().getDevice(deviceId);
		if (device == null) {
			_log.error("Unable to find device: " + deviceId);
			return;
		}

		deviceListener = new DeviceCallback(this);

		DeviceMonitorRegistry.INSTANCE.addListener(device, "AndroidDeviceMonitorHandler:" + deviceId, deviceListener);
	}
	
	@Override
	public void stop() {
		super.stop();
		// Only a start that found the device created a listener to remove; the field keeps it
		// afterwards, and the next start replaces it.
		if(deviceListener != null){
			Device device = DeviceManager.getInstance().getDevice(deviceId);
			DeviceMonitorRegistry.INSTANCE.removeListener(device, deviceListener);
		}
	}

	@Override
	public void close() {
		stop();
	}

}
