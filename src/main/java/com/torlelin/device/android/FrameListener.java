package com.torlelin.device.android;

/**
 * Told the data field of each frame of the screen stream.
 */
public interface FrameListener {
	void onFrameData(String data);
}
