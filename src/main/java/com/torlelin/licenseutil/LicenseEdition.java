package com.torlelin.licenseutil;

/**
 * The edition of a licence, as {@link LicenseInfo#getEdition(boolean)} answers it.
 */
public interface LicenseEdition {
}
