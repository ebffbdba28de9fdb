package com.google.android.testing.nativedriver.a;

import org.openqa.selenium.remote.DriverCommand;

/**
 * Adds two command-name constants to those inherited from DriverCommand.
 */
public interface f extends DriverCommand {	
	public static final String SEND_KEYS_TO_SESSION = "sendKeysToElement";
	public static final String to = "sendModifierKeyToActiveElement";
}
