/*
 * Per-device monitor contract: lifecycle calls plus conversion of raw notifications into samples.
 */
package com.torlelin.monitor;

public interface MonitorHandler {
	DeviceMonitorSample collectSample(Object notificationObj);
	void start();
	void stop();
	void close();
}
