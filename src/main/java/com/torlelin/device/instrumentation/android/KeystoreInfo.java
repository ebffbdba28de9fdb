package com.torlelin.device.instrumentation.android;

/**
 * The keystore an instrumented APK is signed with, handed on to the instrumentation; null asks for
 * the default one.
 */
public class KeystoreInfo {
}
