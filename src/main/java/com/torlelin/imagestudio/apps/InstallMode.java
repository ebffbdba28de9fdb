package com.torlelin.imagestudio.apps;

/**
 * How an application was installed or launched, for the usage report.
 */
public enum InstallMode {
    INSTRUMENTED, DEBUG
}
