package com.torlelin.monitor;

import com.torlelin.device.Device;
import com.torlelin.device.DeviceManager;
import com.torlelin.device.DeviceSampleSink;
import com.torlelin.utils.ThreadUtils;
import com.torlelin.utils.background.BackgroundExecutor;

import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.log4j.Logger;

/**
 * Polls a local iOS device: every pollingInterval ms its raw data is read and handed to the sink,
 * until stopped.
 */
public class IosDeviceMonitor extends DeviceMonitor {
	private static final Logger _log = Logger.getLogger(IosDeviceMonitor.class);

	private final DeviceSampleSink sink;
	private final AtomicLong pollingInterval;
	private Future<?> poller = null;

	public IosDeviceMonitor(String deviceId, DeviceSampleSink sink, AtomicLong pollingInterval) {
		super(deviceId);
		this.sink = sink;
		this.pollingInterval = pollingInterval;
	}

	@Override
	public DeviceMonitorSample collectSample(Object rawData) {
		return SampleBuilder.buildSample(rawData);
	}

	/**
	 * A poller still running since a stop carries on, so there is never more than one.
	 */
	@Override
	public synchronized void start() {
		super.start();
		if (poller != null && !poller.isDone()) return;
		poller = BackgroundExecutor.getInstance().submit(getClass().getSimpleName() + ":" + deviceId, this::poll);
	}

	private void poll() {
		while (!stop) {
			Device device = DeviceManager.getInstance().getDevice(deviceId);
			try {
				if (device != null) sink.collectSample(device.readMonitoringData());
				else _log.error("Unable to find device: " + deviceId);
			} catch (RuntimeException e) {
				_log.error("Failed to read monitoring data of device " + deviceId, e);
			}
			ThreadUtils.sleep(pollingInterval.get());
		}
	}

	@Override
	public void close() {
		stop();
	}
}
