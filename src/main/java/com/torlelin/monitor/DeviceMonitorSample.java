package com.torlelin.monitor;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * One reading of a device: its time and the measurements per package ("total" for the device).
 */
public class DeviceMonitorSample {
	private Date time;
	private Map<String, Map<MonitorMetric, Double>> packagesMeasurements = new HashMap<>();

	public Date getTime() {
		return time;
	}

	public void setTime(Date time) {
		this.time = time;
	}

	public Map<MonitorMetric, Double> getPackageMeasurements(String packageName) {
		return packagesMeasurements.get(packageName);
	}

	public void setPackagesMeasurements(Map<String, Map<MonitorMetric, Double>> packagesMeasurements) {
		this.packagesMeasurements = packagesMeasurements;
	}
}
