/*
 * Exercises the shared MonitorRegistry end to end. Two fake devices are added to the DeviceManager
 * and monitoring is enabled. Each device's monitor is then configured, given a 20 ms interval and
 * a listener that drops samples into a queue. The Android monitor is checked for parsed package
 * values, a marker carried into its CSV export, and pausing and resuming with device status; the
 * iOS monitor is checked for its total memory. Because the registry is a singleton shared by both
 * tests, reset() clears markers and disables it after each one.
 */
package com.torlelin.monitor;

import static org.junit.jupiter.api.Assertions.*;

import com.torlelin.cloudserver.api.CloudServerDeviceInfo;
import com.torlelin.device.Device;
import com.torlelin.device.DeviceDescriptor;
import com.torlelin.device.DeviceManager;
import com.torlelin.device.DeviceStatus;
import com.torlelin.device.DeviceType;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class MonitorRegistryTest {

	/** A device the caller registers: its raw data is fixed. */
	static class TestDevice implements Device {
		final DeviceDescriptor info = new DeviceDescriptor("test");
		final Map<String, String> data;

		TestDevice(boolean remote, Map<String, String> data) {
			if (remote) {
				info.applyCloudInfo(new CloudServerDeviceInfo("test", null, null));
			}
			this.data = data;
		}

		@Override
		public DeviceDescriptor getDeviceInfo() {
			return info;
		}

		@Override
		public HashMap<String, String> readMonitoringData() {
			// Each read returns a fresh copy of the fixed map, so nothing a reader does to the
			// result reaches the next read.
			return new HashMap<>(data);
		}
	}

	private final MonitorRegistry registry = MonitorRegistry.getInstance();

	@AfterEach
	void reset() {
		// Markers are cleared before disabling, so the marker test starts with none and the next
		// test starts disabled.
		registry.clearMarkers();
		registry.setEnabled(false);
	}

	private static DeviceMonitorSample next(BlockingQueue<DeviceMonitorSample> q) throws InterruptedException {
		// Waiting up to 5 s turns a missing sample into a failed assertion instead of a null
		// result.
		DeviceMonitorSample s = q.poll(5, TimeUnit.SECONDS);
		assertNotNull(s, "no sample arrived");
		return s;
	}

	@Test
	void registeredDevicesArePushedOrPolledAndFollowTheirStatus() throws Exception {
		DeviceManager devices = DeviceManager.getInstance();
		TestDevice android = new TestDevice(true, Map.of("cpu", "40", "cpu:com.shop", "12.5", "memory:com.shop", "300"));
		TestDevice ios = new TestDevice(false, Map.of("memory", "512"));
		devices.addDevice("job-android", android);
		devices.addDevice("job-ios", ios);
		registry.setEnabled(true);

		// Android: the device registry pushes the data read at the service's interval.
		DeviceMonitorService pushed = registry.getMonitor("job-android");
		pushed.configure(DeviceType.ANDROID, true);
		pushed.setPollingInterval(20);
		BlockingQueue<DeviceMonitorSample> samples = new LinkedBlockingQueue<>();
		SampleListener listener = samples::add;
		pushed.addListener(listener);
		// The key "cpu:com.shop" is split into the metric and the package, so 12.5 lands under
		// com.shop's CPU.
		assertEquals(12.5, next(samples).getPackageMeasurements("com.shop").get(MonitorMetric.CPU));
		registry.markEvent("checkout");
		// The sample taken after markEvent is awaited so that the last CSV row carries the
		// "checkout" marker.
		next(samples);
		String[] rows = pushed.buildCsv(new Date(0), new ArrayList<>(List.of("com.shop"))).split("\n");
		// Columns are Date, then the totals cpu and memory, then one metric-package column per
		// requested package, then TestState; every field ends with a comma.
		assertEquals("Date,cpu,memory,cpu-com.shop,memory-com.shop,TestState,", rows[0]);
		// Traced from the fake's data: cpu 40 gives 40.0, the absent total memory gives 0.0,
		// cpu:com.shop gives 12.5, memory:com.shop gives 300.0, and the marker gives checkout.
		assertTrue(rows[rows.length - 1].endsWith(",40.0,0.0,12.5,300.0,checkout,"), rows[rows.length - 1]);
		// There is one CSV row per sample since the epoch, plus the header.
		assertEquals(rows.length - 1, pushed.getSamplesSince(new Date(0)).size());

		devices.setDeviceStatus(android, DeviceStatus.Offline);
		// The pause lets any sample already in flight arrive before the queue is cleared, so the
		// next assertion sees only post-Offline output.
		Thread.sleep(100);
		samples.clear();
		// 200 ms is ten intervals at 20 ms, so silence here means sampling stopped.
		assertNull(samples.poll(200, TimeUnit.MILLISECONDS));
		devices.setDeviceStatus(android, DeviceStatus.Open);
		next(samples);
		pushed.removeListener(listener);

		// iOS: the monitor polls the device itself.
		DeviceMonitorService polled = registry.getMonitor("job-ios");
		polled.configure(DeviceType.IOS_APP, false);
		polled.setPollingInterval(20);
		polled.addListener(samples::add);
		// A "memory" key without a package is recorded under the package "total".
		assertEquals(512.0, next(samples).getPackageMeasurements("total").get(MonitorMetric.MEMORY));
		// Stopping the polling monitor keeps its sampling from running on after the test.
		polled.getMonitor().stop();
	}

	@Test
	void markerNameIsTheLastMarkerAtOrBeforeTheTime() {
		// Before any marker exists, the lookup gives an empty name.
		assertEquals("", registry.getMarkerName(new Date(5)));
		registry.addMarker(new Date(10), "a");
		registry.addMarker(new Date(20), "b");
		registry.addMarker(new Date(30), "c");
		assertEquals("", registry.getMarkerName(new Date(5)));
		// The marker's own time counts: lookup is inclusive, and 25 falls between b and c, so it
		// gives b.
		assertEquals("a", registry.getMarkerName(new Date(10)));
		assertEquals("b", registry.getMarkerName(new Date(25)));
		assertEquals("c", registry.getMarkerName(new Date(30)));
	}
}
