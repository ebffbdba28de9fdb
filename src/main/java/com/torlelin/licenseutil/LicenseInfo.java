package com.torlelin.licenseutil;

import com.torlelin.cloudserver.api.CloudServerLicenseInfo;

import java.io.File;
import java.util.Properties;

import net.padlocksoftware.license.LicenseStatus;

/**
 * State and controls of the current license. The validity checks and the metadata getters are
 * answered by one implementation.
 */
public interface LicenseInfo {
	/*
	 * Is the license currently valid.
	 */
	boolean isLicenseValid();

	/*
	 * Returns the number of max users for this license.
	 */
	int getMaxUsers();

	/*
	 * Returns true if the license is perpetual.
	 */
	boolean isPerpetual();

	/*
	 * Returns true if the license is trial.
	 */
	boolean isTrial();

	/*
	 * Returns license properties.
	 */
	Properties getProperties();

	/*
	 * Returns the license key.
	 */
	String getLicenseKey();

	/*
	 * Returns the information about the edition.
	 */
	LicenseEdition getEdition(boolean forceReload);

	/**
	 * Returns true if the license is temporary.
	 */
	boolean isTemporary();

	/**
	 * Get the license status.
	 * @return The status of the license.
	 */
	LicenseStatus getStatus();

	/**
	 * Get the license's expiration time.
	 */
	long getExpirationTime();

	/**
	 * Get the license's product name.
	 */
	String getProductName();

	void refresh();

	/**
	 * Check whether license is activated.
	 */
	boolean isActivated();

	boolean isOffline();

	boolean isCloud();

	/**
	 * Loads the license from the given file in place of the current one.
	 */
	void loadFrom(File file);

	void setListener(LicenseListener listener);

	void setAutoRenew(boolean autoRenew);

	String getOwner();

	void close();

	String getVersion();

	SupportInfo getSupportInfo();
	
	String getRegion();
	
	String getCustomer();

	String[] getFeatureList();
	
	boolean isMultiDevice();

	/**
	 * Resets the license state.
	 */
	void reset();

	/**
	 * Takes license details delivered by the cloud server object.
	 */
	void applyCloudInfo(CloudServerLicenseInfo cloudLicenseInfo);

	long getLastCheck();
	
	void save();
}
