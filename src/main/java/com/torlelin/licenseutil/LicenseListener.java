package com.torlelin.licenseutil;

/**
 * Told of changes to a licence; set with {@link LicenseInfo#setListener(LicenseListener)}.
 */
public interface LicenseListener {
}
