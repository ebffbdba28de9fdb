/*
 * Checks DeviceMonitorService with samples fed by hand. The polling interval throttles data,
 * maxSamples caps what is kept, and listeners may leave while being notified. buildCsv lays
 * samples out with marker state, and configure replaces the monitor only when the remote flag
 * changes. Markers live in the shared MonitorRegistry, so they are cleared after each test.
 */
package com.torlelin.monitor;

import static org.junit.jupiter.api.Assertions.*;

import com.torlelin.device.DeviceType;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class DeviceMonitorServiceTest {

	/** A listening Android service for a device nobody registered: samples come only by hand. */
	private static DeviceMonitorService service(long interval) {
		DeviceMonitorService s = new DeviceMonitorService("unregistered");
		s.configure(DeviceType.ANDROID, false);
		s.setPollingInterval(interval);
		s.addListener(sample -> { });
		return s;
	}

	private static void push(DeviceMonitorService s, String... keysAndValues) {
		HashMap<String, String> raw = new HashMap<>();
		// Keys and values alternate, so the arguments must come in pairs.
		for (int i = 0; i < keysAndValues.length; i += 2) raw.put(keysAndValues[i], keysAndValues[i + 1]);
		s.collectSample(raw);
	}

	@AfterEach
	void clearMarkers() {
		MonitorRegistry.getInstance().clearMarkers();
	}

	@Test
	void dropsDataWithinThePollingIntervalAndKeepsAtMostMaxSamples() {
		DeviceMonitorService s = service(60_000);
		push(s, "cpu", "1");
		// This arrives within the 60 s interval of the first sample, so it is dropped and one
		// sample remains.
		push(s, "cpu", "2");
		assertEquals(1, s.getSamplesSince(new Date(0)).size());

		s.setPollingInterval(0);
		s.setMaxSamples(2);
		// With a cap of 2 the three samples shrink to two and the oldest goes, so the first one
		// kept has cpu 3; unprefixed keys land under the package total.
		push(s, "cpu", "3");
		push(s, "cpu", "4");
		List<DeviceMonitorSample> kept = s.getSamplesSince(new Date(0));
		assertEquals(2, kept.size());
		assertEquals(3.0, kept.get(0).getPackageMeasurements("total").get(MonitorMetric.CPU));
	}

	@Test
	void listenersMayLeaveWhileTheyAreGivenASample() {
		DeviceMonitorService s = service(0);
		List<DeviceMonitorSample> given = new ArrayList<>();
		for (int i = 0; i < 2; i++) {
			s.addListener(new SampleListener() {
				@Override
				public void onNewSample(DeviceMonitorSample sample) {
					given.add(sample);
					s.removeListener(this);
				}
			});
		}
		push(s, "cpu", "1");
		push(s, "cpu", "2");
		// Each listener takes the first sample and leaves, so neither gets the second, yet both
		// samples are stored.
		assertEquals(2, given.size());
		assertEquals(2, s.getSamplesSince(new Date(0)).size());
	}

	@Test
	void csvHasTotalAndPackageColumnsFromTheTimeOnWithMarkers() throws Exception {
		DeviceMonitorService s = service(0);
		assertEquals("", s.buildCsv(new Date(0), new ArrayList<>()));
		push(s, "cpu", "1");
		// The pause puts from after the first sample, so only the second becomes a row.
		Thread.sleep(5);
		Date from = new Date();
		push(s, "cpu", "10", "memory", "200", "cpu:com.a", "5");
		MonitorRegistry.getInstance().addMarker(new Date(0), "setup");

		String[] rows = s.buildCsv(from, new ArrayList<>(List.of("com.a", "com.b"))).split("\n");
		assertEquals(2, rows.length);
		assertEquals("Date,cpu,memory,cpu-com.a,memory-com.a,cpu-com.b,memory-com.b,TestState,", rows[0]);
		// The varying Date column is cut off. com.a's missing memory shows as 0.0, com.b with no
		// data stays blank, and the marker at time 0 fills TestState.
		assertEquals("10.0,200.0,5.0,0.0,,,setup,", rows[1].substring(rows[1].indexOf(',') + 1));
	}

	@Test
	void configureKeepsTheMonitorForTheSameRemoteFlagAndElseReplacesIt() {
		DeviceMonitorService s = new DeviceMonitorService("configured");
		s.configure(DeviceType.ANDROID, false);
		MonitorHandler android = s.getMonitor();
		s.configure(DeviceType.IOS_APP, false);
		assertSame(android, s.getMonitor());

		// Flipping the remote flag replaces the monitor and sets stop on the old one.
		s.configure(DeviceType.IOS_APP, true);
		assertTrue(s.getMonitor() instanceof IosAppMonitor);
		assertTrue(((DeviceMonitor) android).stop);
		s.configure(DeviceType.IOS_APP, false);
		assertTrue(s.getMonitor() instanceof IosDeviceMonitor);
		assertFalse(s.getMonitor() instanceof IosAppMonitor);
	}
}
