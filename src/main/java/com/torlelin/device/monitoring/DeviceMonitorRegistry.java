/*
 * Keeps one self-rescheduling poll per key. addListener stores a Poll and submits it to the
 * background executor. Each run reads the device's monitoring data, hands it to the callback, then
 * schedules itself again after the callback's interval. A Poll stops once the map no longer holds
 * it under its key.
 */
package com.torlelin.device.monitoring;

import com.torlelin.device.Device;
import com.torlelin.utils.background.BackgroundExecutor;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

/**
 * Reads each registered device's monitoring data at its callback's polling interval and hands it
 * to the callback. A registration under a key already in use replaces the old one.
 */
public enum DeviceMonitorRegistry {
    INSTANCE;

    private static final Logger _log = Logger.getLogger(DeviceMonitorRegistry.class);

    private final Map<String, Poll> polls = new ConcurrentHashMap<>();

    public void addListener(Device device, String key, DeviceMonitorCallback callback) {
        Poll poll = new Poll(key, device, callback);
        polls.put(key, poll);
        BackgroundExecutor.getInstance().submit(key, poll);
    }

    public void removeListener(Device device, DeviceMonitorCallback callback) {
        // Matches on the callback instance only. The removed Poll's next scheduled run finds
        // itself gone and does not reschedule.
        polls.values().removeIf(p -> p.callback == callback);
    }

    private class Poll implements Runnable {
        private final String key;
        private final Device device;
        private final DeviceMonitorCallback callback;

        Poll(String key, Device device, DeviceMonitorCallback callback) {
            this.key = key;
            this.device = device;
            this.callback = callback;
        }

        @Override
        public void run() {
            // An identity check, so after a re-registration under the same key the old Poll
            // returns and its chain ends.
            if (polls.get(key) != this) return;
            try {
                callback.onMonitoringData(device.readMonitoringData());
            } catch (RuntimeException e) {
                _log.error("Failed to read monitoring data for " + key, e);
            }
            BackgroundExecutor.getInstance().schedule(key, this, callback.getPollingInterval(), TimeUnit.MILLISECONDS);
        }
    }
}
