/*
 * Turns one raw reading, a map from metric keys to numeric strings, into a DeviceMonitorSample
 * stamped with the current time. Keys take the form metric or metric:package. Untracked metrics
 * and packages whose names start with com.google.android or android are skipped, and a missing
 * package or package 0 is filed under total. Values are grouped per package by metric.
 */
package com.torlelin.monitor;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class SampleBuilder {
	private static final Logger _log = Logger.getLogger(SampleBuilder.class);

	@SuppressWarnings("unchecked")
	public static DeviceMonitorSample buildSample(Object rawData) {
		DeviceMonitorSample sample = new DeviceMonitorSample();
		sample.setTime(new Date());

		// rawData must be a HashMap, and its values are parsed as numbers below.
		HashMap<String, String> rawValues = (HashMap<String, String>)(rawData);
		Map<String, Map<MonitorMetric, Double>> packageMeasurements = new HashMap<>();
		for (Map.Entry<String, String> entry : rawValues.entrySet()) {
			// Only the first two colon-separated parts are used: a key metric:pkg:extra gives
			// metric and pkg and ignores the rest.
			String[] split = entry.getKey().split(":");
			String key = split[0];
			if (!isTrackedKey(key)) continue;
			String apkNameInRaw = "total";
			if (split.length > 1) {
				apkNameInRaw = split[1];
			}
			if (apkNameInRaw.equals("0")) {
				apkNameInRaw = "total";
			}

			if (apkNameInRaw.startsWith("com.google.android") || apkNameInRaw.startsWith("android")) {
			    continue;
			}

			Map<MonitorMetric, Double> measurements = packageMeasurements.get(apkNameInRaw);
			if (measurements == null) {
				measurements = new HashMap<MonitorMetric, Double>();
			}

			// A non-numeric value makes Double.valueOf throw NumberFormatException, which aborts
			// the whole sample.
			Double value = Double.valueOf(entry.getValue());
			// Each battery component is also added into BATTERY_TOTAL for its package, so wifi 1.5
			// and screen 2.0 give a total of 3.5 in either order.
			Double previousTotalBattery = measurements.getOrDefault(MonitorMetric.BATTERY_TOTAL, 0.0);

			if (MonitorMetric.CPU.value().equals(key)) {
			    // CPU readings above 100 are logged and capped at 100.
			    if (value > 100.0) {
			        _log.warn("Got CPU usage illegal value for app " + apkNameInRaw + "+ : "+value);
			        value = 100.0;
                }
				measurements.put(MonitorMetric.CPU, value);
			} else if (MonitorMetric.MEMORY.value().equals(key)) {
				measurements.put(MonitorMetric.MEMORY, value);
			} else if (MonitorMetric.BATTERY_WIFI.value().equals(key)) {
				measurements.put(MonitorMetric.BATTERY_WIFI, value);
				measurements.put(MonitorMetric.BATTERY_TOTAL, previousTotalBattery + value);
			} else if (MonitorMetric.BATTERY_SCREEN.value().equals(key)) {
				measurements.put(MonitorMetric.BATTERY_SCREEN, value);
				measurements.put(MonitorMetric.BATTERY_TOTAL, previousTotalBattery + value);
			} else if (MonitorMetric.BATTERY_REST.value().equals(key)) {
				measurements.put(MonitorMetric.BATTERY_REST, value);
				measurements.put(MonitorMetric.BATTERY_TOTAL, previousTotalBattery + value);
			}
			packageMeasurements.put(apkNameInRaw, measurements);
		}
		sample.setPackagesMeasurements(packageMeasurements);
		return sample;
	}

	private static boolean isTrackedKey(String key) {
		return MonitorMetric.CPU.value().equals(key) ||
				MonitorMetric.MEMORY.value().equals(key) ||
				isBatteryKey(key);
	}

	private static boolean isBatteryKey(String key) {
		return MonitorMetric.BATTERY_WIFI.value().equals(key) ||
				MonitorMetric.BATTERY_SCREEN.value().equals(key) ||
				MonitorMetric.BATTERY_REST.value().equals(key);
	}
}
