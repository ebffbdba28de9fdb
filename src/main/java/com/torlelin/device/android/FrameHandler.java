package com.torlelin.device.android;

/**
 * Takes each frame of the screen stream once its image blocks are read.
 */
public interface FrameHandler {
	void handle(ScreenDraw frame);
}
