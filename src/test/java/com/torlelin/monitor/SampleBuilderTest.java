/*
 * Feeds SampleBuilder.buildSample one raw map of "metric:package" keys and checks the per-package
 * measurements it yields.
 */
package com.torlelin.monitor;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class SampleBuilderTest {

	@Test
	void capsCpuSumsBatteryAndDropsSystemPackages() {
		HashMap<String, String> raw = new HashMap<>(Map.of(
				"cpu:com.app", "130",
				"battery_wifi:com.app", "1.5",
				"battery_screen:com.app", "2.0",
				"cpu:0", "7",
				"cpu:com.google.android.gms", "5",
				"memory:android.process", "3",
				"threads:com.app", "not a number"));
		// Traced: CPU 130 is capped at 100, battery_wifi 1.5 plus battery_screen 2.0 gives
		// BATTERY_TOTAL 3.5, "cpu:0" lands under "total", the system packages get no entry, and
		// the unparsable threads value does not stop the build.
		DeviceMonitorSample s = SampleBuilder.buildSample(raw);

		Map<MonitorMetric, Double> app = s.getPackageMeasurements("com.app");
		assertEquals(100.0, app.get(MonitorMetric.CPU));
		assertEquals(3.5, app.get(MonitorMetric.BATTERY_TOTAL));
		assertEquals(7.0, s.getPackageMeasurements("total").get(MonitorMetric.CPU));
		assertNull(s.getPackageMeasurements("com.google.android.gms"));
		assertNull(s.getPackageMeasurements("android.process"));
	}
}
