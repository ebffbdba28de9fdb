/*
 * Callback to which a new device monitoring sample is handed.
 */
package com.torlelin.monitor;

public interface SampleListener {
	void onNewSample(DeviceMonitorSample sample);
}
