package com.torlelin.device;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Descriptors of the devices created from a descriptor, by the key their creator gave.
 */
public final class DeviceRegistry {
    private static final Map<String, DeviceDescriptor> DESCRIPTORS = new ConcurrentHashMap<>();

    private DeviceRegistry() {
    }

    public static void register(String key, DeviceDescriptor descriptor) {
        DESCRIPTORS.put(key, descriptor);
    }
}
