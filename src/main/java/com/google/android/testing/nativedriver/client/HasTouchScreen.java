package com.google.android.testing.nativedriver.client;

/**
 * Gives access to the device's touch screen.
 */
public interface HasTouchScreen {	
	/**
	 * @return A reference to the touch screen.
	 */
	TouchScreen getTouchScreen();
}
