package com.torlelin.device.instrumentation;

import com.torlelin.imagestudio.apps.ApplicationEntry;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The applications available for instrumented installs, by package, as the repository last read
 * them.
 */
public final class InstrumentationRegistry {
    private static final Map<String, ApplicationEntry> APPLICATIONS = new ConcurrentHashMap<>();

    private InstrumentationRegistry() {
    }

    public static void update(List<ApplicationEntry> entries) {
        APPLICATIONS.clear();
        entries.forEach(e -> APPLICATIONS.put(e.getPackageName(), e));
    }
}
