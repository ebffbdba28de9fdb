/*
 * Keeps one process-wide map of devices by id and tells listeners of additions and status changes.
 * The static monitoring methods find a device's id in that map by identity and use the id to look
 * up its monitor service in MonitorRegistry. Devices are never removed here, and a device not in
 * the map is neither started nor stopped.
 */
package com.torlelin.device;

import com.torlelin.monitor.DeviceMonitorService;
import com.torlelin.monitor.MonitorHandler;
import com.torlelin.monitor.MonitorRegistry;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the registered devices by id and tells its listeners of their changes.
 */
public class DeviceManager {

    private static final DeviceManager instance = new DeviceManager();

    private final Map<String, Device> devices = new ConcurrentHashMap<>();
    private final List<DeviceStatusListener> listeners = new CopyOnWriteArrayList<>();

    public static DeviceManager getInstance() {
        return instance;
    }

    public void addListener(DeviceStatusListener listener) {
        listeners.add(listener);
    }

    public void addDevice(String deviceId, Device device) {
        devices.put(deviceId, device);
        // Listeners run after the put, so getDevice already finds the device during deviceAdded;
        // reusing an id replaces the old device and still fires deviceAdded.
        for (DeviceStatusListener l : listeners) l.deviceAdded(device);
    }

    public Device getDevice(String deviceId) {
        return devices.get(deviceId);
    }

    /**
     * The status is only broadcast to the listeners and never stored.
     */
    public void setDeviceStatus(Device device, DeviceStatus status) {
        for (DeviceStatusListener l : listeners) l.deviceStatusChange(device, status);
    }

    /**
     * Starts the device's configured monitor again when enabled and its service has listeners.
     */
    public static void startMonitoring(Device device, boolean enabled) {
        DeviceMonitorService service = serviceOf(device);
        if (enabled && service != null && service.hasListeners() && service.getMonitor() != null) {
            service.getMonitor().start();
        }
    }

    public static void stopMonitoring(Device device) {
        DeviceMonitorService service = serviceOf(device);
        MonitorHandler monitor = service == null ? null : service.getMonitor();
        if (monitor != null) monitor.stop();
    }

    private static DeviceMonitorService serviceOf(Device device) {
        // Compares by reference, not equals; a device registered under two ids uses whichever
        // entry the iteration meets first.
        for (Map.Entry<String, Device> e : instance.devices.entrySet()) {
            if (e.getValue() == device) return MonitorRegistry.getInstance().getMonitor(e.getKey());
        }
        return null;
    }
}
