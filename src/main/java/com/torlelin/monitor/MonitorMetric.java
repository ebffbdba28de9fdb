package com.torlelin.monitor;

/**
 * The measured metrics, each with its key in a device's raw monitoring data.
 */
public enum MonitorMetric {
	CPU("cpu"),
	MEMORY("memory"),
	BATTERY_WIFI("battery_wifi"),
	BATTERY_SCREEN("battery_screen"),
	BATTERY_REST("battery_rest"),
	BATTERY_TOTAL("battery_total");

	private final String value;

	MonitorMetric(String value) {
		this.value = value;
	}

	public String value() {
		return value;
	}
}
