/*
 * Receives raw monitoring data for one device, turns it into samples through the MonitorHandler
 * chosen by configure, and keeps a bounded history in arrival order for CSV export and time-range
 * queries. The handler runs only while at least one SampleListener is registered: the first
 * listener starts it and removing the last stops it. collectSample drops input that arrives sooner
 * than the polling interval after the latest sample, then stores each sample the handler produces
 * and forwards it to every listener.
 */
package com.torlelin.monitor;

import com.torlelin.device.DeviceSampleSink;
import com.torlelin.device.DeviceType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.log4j.Logger;

/*
 * DeviceMonitorService is per device.
 * It holds the DeviceMonitor instance and the last n metrics.
 */
public class DeviceMonitorService implements DeviceSampleSink {
	private static final Logger _log = Logger.getLogger(DeviceMonitorService.class);

	/**
	 * 10,800 samples, about three hours of history at the 1000 ms default polling interval.
	 */
	private static final int DEFAULT_MAX_SAMPLES = 3600 * 3;
	private static final int DEFAULT_POLL_INTERVAL = 1000;
	
	private String deviceId;
	/**
	 * Held in an AtomicLong because the same object is handed to the iOS monitors, so changes made
	 * here reach the object they hold.
	 */
	private AtomicLong pollingInterval;

	private DeviceType deviceType;
	private LinkedList<DeviceMonitorSample> samples;
	private Set<SampleListener> listeners;
	private MonitorHandler monitor;
	/**
	 * Null until configure runs.
	 */
	private Boolean remote;
	
	private int maxSamples;

	public DeviceMonitorService(String deviceId) {
		this.deviceId = deviceId;

		this.pollingInterval = new AtomicLong(DEFAULT_POLL_INTERVAL);
		this.samples = new LinkedList<>();
		this.listeners = new CopyOnWriteArraySet<>();
		this.deviceType = null;
		this.monitor = null;
		this.remote = null;

		this.maxSamples = DEFAULT_MAX_SAMPLES;
	}

	public void setMaxSamples(int maxSamples) {
		this.maxSamples = maxSamples;
	}

	/**
	 * While a handler exists, a call with the same remote flag returns at once, even if deviceType
	 * differs; otherwise the old handler is closed before a new one replaces it. Android ignores
	 * the remote flag, IOS_APP picks the app monitor when remote and the device monitor otherwise,
	 * and any other type leaves no handler. The new handler is not started here; addListener
	 * starts it.
	 */
	public void configure(DeviceType deviceType, boolean remote) {
		if (this.monitor != null) {
			if (this.remote == remote) return;
			this.monitor.close();
		}

		this.deviceType = deviceType;
		this.remote = remote;
		switch (deviceType) {
			case ANDROID:
				monitor = new AndroidDeviceMonitor(getDeviceId());
				break;
			case IOS_APP:
				if (remote) {
					monitor = new IosAppMonitor(getDeviceId(), this, pollingInterval);
				} else {
					monitor = new IosDeviceMonitor(getDeviceId(), this, pollingInterval);
				}
				break;
			default:
				monitor = null;
				_log.error("Could not allocate proper DeviceMonitor handler");
		}
	}

	public String getDeviceId() {
		return deviceId;
	}

	public MonitorHandler getMonitor() {
		return this.monitor;
	}

	public DeviceType getDeviceType() {
		return this.deviceType;
	}

	public long getPollingInterval() {
		return pollingInterval.get();
	}

	public void setPollingInterval(long pollingInterval){
		// lazySet stores the value without an immediate memory fence, so other threads see it
		// eventually rather than at once.
		this.pollingInterval.lazySet(pollingInterval);
		_log.debug("Device monitoring polling interval has been changed for device " + getDeviceId());
	}

	/**
	 * Duplicate listeners are ignored. Only the change from zero to one listener starts the
	 * handler, and nothing starts while configure has set none.
	 */
	public void addListener(SampleListener l) {
		if (listeners.contains(l)) return;
		listeners.add(l);
		if (listeners.size() == 1 && monitor != null) {
			monitor.start();
			_log.debug("Device monitoring started for device " + getDeviceId());
		}
	}

	/**
	 * Removing an unknown listener does nothing, and only removing the last one stops the handler.
	 */
	public void removeListener(SampleListener l) {
		if (!listeners.contains(l)) return;
		listeners.remove(l);
		if (listeners.size() == 0 && monitor != null) {
			monitor.stop();
			_log.debug("Device monitoring stopped for device " + getDeviceId());
		}
	}

	public boolean hasListeners() {
		return listeners.size() > 0;
	}

	private void notifyListeners(DeviceMonitorSample s) {
		for (SampleListener l : listeners) l.onNewSample(s);
	}

	public synchronized DeviceMonitorSample getLatestSample() {
		if (samples.size() > 0) return samples.getLast();
		return null;
	}

	/**
	 * Only one oldest sample is dropped per add, so after maxSamples is lowered the history
	 * shrinks gradually. Listeners run on the calling thread, and when called from collectSample
	 * the service lock is still held.
	 */
	private void addSample(DeviceMonitorSample sample) {
		synchronized (this) {
			samples.add(sample);
			if (samples.size() > maxSamples) {
				samples.removeFirst();
			}
		}
		notifyListeners(sample);
	}

	/**
	 * Throttling example: with a 1000 ms interval and the latest sample at t=5000, raw data at
	 * 5600 is dropped and data at 6000 is kept, because 6000-5000 is not below 1000. Without
	 * listeners nothing is collected.
	 */
	@Override
	public synchronized void collectSample(Object rawData) {
		if(!hasListeners()) return ;
		Date now = new Date();
		final DeviceMonitorSample latestSample = getLatestSample();
		if(latestSample != null){
			if(now.getTime() - latestSample.getTime().getTime() < getPollingInterval()) return;
		}
		
		if (this.monitor != null) {
			final DeviceMonitorSample newSample = this.monitor.collectSample(rawData);
			if(newSample != null) this.addSample(newSample);
		}
	}

	/**
	 * Returns the index of the first sample whose time is not before the given time, or
	 * samples.size() when there is none, assuming ascending times. The halving loop only looks for
	 * an earlier sample to start from, else index 0, and the linear scan finds the exact spot.
	 * Example with times 10,20,30,40 and time 25: the middle value 20 is earlier, so the scan
	 * starts at index 1 and stops at 2.
	 */
	private int indexAfter(Date time) {
		int a = 0;
		int b = samples.size() - 1;
		int k = 0;
		while (b > a) {
			// Take the middle.
			k = a + (b - a ) / 2;
			if (samples.get(k).getTime().before(time)) break;
			b = k - 1;
		}

		// No earlier sample was met, so the first match may lie below the last middle.
		if (b <= a) k = a;

		// Search linearly the exact one.
		int startI = k;
		while (startI < samples.size()) {
			if (!samples.get(startI).getTime().before(time)) break;
			startI++;
		}

		return startI;
	}

	/**
	 * The header and every row end with a trailing comma. The first two value columns are totals,
	 * which is why total is inserted at the front of packageNames, so the caller's list must be
	 * modifiable and keeps that entry. A missing package writes two empty fields and a missing
	 * metric writes 0.0: one package with only totals 12.5 and 300 gives a row ending
	 * 12.5,300.0,,,. With no samples the result is empty, header included.
	 */
	public synchronized String buildCsv(Date time, List<String> packageNames) {
		final boolean hasMarkers = MonitorRegistry.getInstance().hasMarkers();

		StringBuilder sb = new StringBuilder();

		if (samples.size() > 0) {
			// Write titles.
			sb.append("Date,").append("cpu,").append("memory,");
			for (String packageName : packageNames) {
				sb.append("cpu-").append(packageName).append(",");
				sb.append("memory-").append(packageName).append(",");
			}

			if (hasMarkers) sb.append("TestState,");
			sb.append('\n');

			// Write all (relevant) samples.
			packageNames.add(0, "total");
			int startI = indexAfter(time);
			for (int i = startI; i < samples.size(); ++i) {
				// Write the time of each sample.
				DeviceMonitorSample s = samples.get(i);
				sb.append(new SimpleDateFormat("yyyy.MM.dd HH:mm:ss z").format(s.getTime()));
				sb.append(',');

				// Write all (relevant) packages sample.
				for (String packageName : packageNames) {
					Map<MonitorMetric, Double> packageMeasurements = s.getPackageMeasurements(packageName);
					if (packageMeasurements == null) {
						sb.append(",,"); // CPU is empty, memory is empty.
						continue;
					}
					Double cpuAmount = packageMeasurements.get(MonitorMetric.CPU);
					if (cpuAmount == null) cpuAmount = 0.0;
					sb.append(cpuAmount).append(",");

					Double memoryAmount = packageMeasurements.get(MonitorMetric.MEMORY);
					if (memoryAmount == null) memoryAmount = 0.0;
					sb.append(memoryAmount).append(",");
				}


				if (hasMarkers) {
					// Labels the row with the latest marker at or before the sample's time, or an
					// empty name before the first marker.
					String markerName = MonitorRegistry.getInstance().getMarkerName(s.getTime());
					sb.append(markerName).append(",");
				}

				sb.append('\n');
			}
		}

		return sb.toString();
	}

	/**
	 * Returns a new list, so later collection does not change it; it uses the same start rule as
	 * buildCsv.
	 */
	public synchronized List<DeviceMonitorSample> getSamplesSince(Date time) {
		ArrayList<DeviceMonitorSample> result = new ArrayList<>();

		int startI = indexAfter(time);
		for (int i = startI; i < samples.size(); ++i) {
			result.add(samples.get(i));
		}

		return result;
	}
}
