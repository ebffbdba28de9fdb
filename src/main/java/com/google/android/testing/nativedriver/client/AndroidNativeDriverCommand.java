/*
 * Adds two key-sending command names for Android to the Selenium driver command constants it
 * inherits.
 */
package com.google.android.testing.nativedriver.client;

import org.openqa.selenium.remote.DriverCommand;

public interface AndroidNativeDriverCommand extends DriverCommand {	
	public static final String SEND_KEYS_TO_SESSION = "sendKeysToElement";
	public static final String SEND_MODIFIER_KEY_TO_ACTIVE_ELEMENT = "sendModifierKeyToActiveElement";
}
