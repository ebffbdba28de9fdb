package com.torlelin.licenseutil;

/**
 * The support terms of a licence, as {@link LicenseInfo#getSupportInfo()} answers them.
 */
public interface SupportInfo {
}
