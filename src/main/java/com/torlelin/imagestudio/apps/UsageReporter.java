package com.torlelin.imagestudio.apps;

import org.apache.log4j.Logger;

/**
 * Records the use of applications: one line in the log per install or launch.
 */
public final class UsageReporter {
    private static final Logger _log = Logger.getLogger(UsageReporter.class);

    private UsageReporter() {
    }

    /**
     * @param action 1 for an install, 2 for a launch
     */
    public static void report(String packageName, String platform, InstallMode mode, int action) {
        _log.info("Usage: platform=" + platform + " package=" + packageName + " mode=" + mode + " action=" + action);
    }
}
