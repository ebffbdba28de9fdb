/*
 * Keeps one DeviceMonitorService per device id, created on first request, and a list of named time
 * markers that label samples in CSV exports. It registers itself with DeviceManager on creation
 * and starts or stops monitoring on each device status change. getMarkerName finds the marker in
 * effect at a given time by binary search.
 */
package com.torlelin.monitor;

import com.torlelin.device.Device;
import com.torlelin.device.DeviceManager;
import com.torlelin.device.DeviceStatus;
import com.torlelin.device.DeviceStatusListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MonitorRegistry implements DeviceStatusListener {
	private static MonitorRegistry inst = null;

	private Map<String, DeviceMonitorService> monitors;

	private boolean enabled = false;
	private List<StateMarker> markers;

	private MonitorRegistry() {
		this.monitors = new HashMap<>();
		this.markers = new ArrayList<>();
		DeviceManager.getInstance().addListener(this);
    }

	public static MonitorRegistry getInstance() {
		if (inst == null) inst = new MonitorRegistry();
		return inst;
	}

	public DeviceMonitorService getMonitor(String deviceId) {
		DeviceMonitorService m = monitors.get(deviceId);
		if (m == null) {
			m = new DeviceMonitorService(deviceId);
			monitors.put(deviceId, m);
		}

		return m;
	}
	
	public void markEvent(String markerName) {
		addMarker(new Date(), markerName);
	}

	public void addMarker(Date time, String markerName) {
		markers.add(new StateMarker(time, markerName));
	}
	
	public boolean hasMarkers(){
		return !markers.isEmpty();
	}

	/**
	 * Returns the last marker whose time is at or before the given time, or an empty string when
	 * there are no markers or time precedes the first; it assumes markers were added in ascending
	 * time. The loop keeps marker a at or before time and marker b after it. Example with markers
	 * at 10,20,30 and time 25: 30 is later, the middle value 20 is not, so a becomes 1, the gap
	 * closes and the marker at 20 is returned.
	 */
	public String getMarkerName(Date time) {
		// Use binary search to find the relevant marker.
		
		// Take first and last indexes.
		int a = 0;
		int b = markers.size() - 1;
		
		if(b < 0) return "";
		
		// Check the start.
		if(time.before(markers.get(0).getTime())){
			return "";
		}
		
		
		while (true) {
			// Check last.
			Date endTime = markers.get(b).getTime();
			if(time.after(endTime) || time.equals(endTime)){
				return markers.get(b).getName();
			}
			
			// Take just the middle.
			int k = a + (b - a ) / 2;
			Date keyTime = markers.get(k).getTime();
			if(time.after(keyTime) || time.equals(keyTime)){
				a = k;
			}
			else{
				b = k;
			}
			
			if(b - a == 1) break;
		}

		// Return the found value of the marker.
		return markers.get(a).getName();
	}
	
	public void clearMarkers(){
		markers.clear();
	}

	@Override
	public void deviceAdded(Device device) {

	}

	@Override
	public void deviceEdited(Device device) {

	}

	@Override
	public void deviceStatusChange(Device device, DeviceStatus status) {
		// Any status other than Open stops monitoring, and so does Open on a local device while
		// enabled; otherwise monitoring starts with the enabled flag passed along.
		if (status != DeviceStatus.Open ||
				(enabled && !device.getDeviceInfo().isRemote())) {
			DeviceManager.stopMonitoring(device);
		} else {
			DeviceManager.startMonitoring(device, enabled);
		}
	}

	@Override
	public void deviceRemoved(Device device) {

	}

	@Override
	public void stopRecording(Device device) {

	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
