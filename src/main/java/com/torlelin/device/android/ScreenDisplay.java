package com.torlelin.device.android;

/**
 * The screen the frames are drawn on; told when the device's orientation changes.
 */
public interface ScreenDisplay {
	void setOrientation(int orientation);
}
