/*
 * Declares what a license manager offers: init and close, registration, validity and expiry
 * checks, license limits and identity, loading from a file and applying cloud server license info.
 */
package com.torlelin.licenseutil;

import com.torlelin.cloudserver.api.CloudServerLicenseInfo;

import java.io.File;
import java.util.Properties;

import net.padlocksoftware.license.LicenseStatus;

public interface LicenseManager {

	void init();

	void close();

	boolean isRegistered();

	Properties getProperties();

	long getExpirationTime();

	String getLicenseId();

	boolean isExpired();

	boolean isValid();

	int getMaxUsers();

	LicenseStatus getStatus();

	void loadFrom(File file);

	int getMaxDevices();

	String getCustomerName();

	String getLicenseKey();

	void applyCloudInfo(CloudServerLicenseInfo cloudLicenseInfo);

}
