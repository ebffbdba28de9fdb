package com.torlelin.config;

/**
 * Process-wide switches.
 */
public final class GlobalFlags {

    /** Sends every application launch down the built-in launch path. */
    public static boolean forceBuiltInLaunch = false;

    private GlobalFlags() {
    }
}
