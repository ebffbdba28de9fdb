package com.torlelin.device.android;

/**
 * Location providers as named in the secure setting location_providers_allowed.
 */
public enum LocationProvider {
	GPS("gps"),
	NETWORK("network"),
	/** An empty list, quoted for the device shell, as adb joins arguments with spaces. */
	NO_LOCATION_SERVICES("''");

	private final String value;

	LocationProvider(String value) {
		this.value = value;
	}

	public String value() {
		return value;
	}
}
