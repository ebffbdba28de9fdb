/*
 * Declares the operations the rest of the program can ask of one connected Android device. They
 * cover touch and key input, swipes and curves, screen streaming and image or text lookup, shell
 * commands, location, app start and install checks, and display settings. Most input calls return
 * a boolean for success and leave failure details to the implementation. The interface itself
 * holds no state and fixes no call order; any order rules, such as registering a callback before
 * waiting for idle, belong to the implementing class.
 */
package com.torlelin.device.android;

import com.torlelin.device.DeviceLocation;
import com.torlelin.device.block.BlockInstractions;
import com.torlelin.image.OperationResult;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;

public interface AndroidDeviceApi {
	boolean isInstalled(String application);

	String getDeviceName();

	void terminate();

	boolean clickAt(int x, int y);

	boolean longClickAt(int x, int y, long duration);

	boolean touchHoldAt(int x, int y, long duration);

	boolean touchDown(int x, int y);

	/**
	 * The pressAt, moveTo and releaseAt methods take an extra absolute flag, unlike touchDown,
	 * touchMove and touchUp. What the flag changes is left to the implementation.
	 */
	boolean pressAt(int x, int y, boolean absolute);

	boolean touchUp(int x, int y);

	boolean releaseAt(int x, int y, boolean absolute);

	boolean touchMove(int x, int y);

	boolean moveTo(int x, int y, boolean absolute);

	String getScreenInfo();

	void performCurveSwipe(Point start, Point end, Point control1, Point control2, int duration);

	boolean swipe(int xStart, int yStart, int xEnd, int yEnd, long duration);

	/**
	 * Both a start time and an only-if-changed flag are passed, so an implementation can skip a
	 * redraw when nothing on screen has changed.
	 */
	boolean drawScreenRegion(long timeStarted, int xStart, int xEnd,
			int yStart, int yEnd, long screenWidth,
			boolean onlyIfScreenChanged, Dimension screenSize);

	Rectangle findImageBounds(String image, String path, int action,
			boolean verifyOnly, boolean visibleOnly,
			String similarityStr);

	boolean startApp(String launchActivity);

	boolean applyLocation(DeviceLocation location,
			boolean lastResult, int timeout);

	boolean isReady();


	boolean registerCallback(final UiAutomatorCallback uiAutomatorCallback);

	void waitForIdle();

	void setDisplayOptions(boolean autoRotate, boolean followRotation,
			int scale, int quality, int maxfps);

	String runShellCommand(String... command);

	void sendKeys(String keys, int delayTypes, boolean showSoftInput);

	void setBlockedInstructions(BlockInstractions blockInstractions);

	void setDebugMode(boolean debugMode);

	void resetState();

	String getLog();

	/**
	 * findText and checkText share one signature: a text, a left, top, right and bottom region,
	 * and a regex marking where the text ends. Both return an OperationResult rather than a
	 * boolean.
	 */
	OperationResult findText(final String text, final int left,
			final int top, final int right, final int bottom,
			final String endOfTextRegex);

	OperationResult checkText(final String text, final int left,
			final int top, final int right, final int bottom,
			final String endOfTextRegex);

	boolean sendKeyEvent(final KeyEvent keyEvents);

	void setQuality(int quality);

	void setRotation(int rotation);

	void setFrameRate(int frameRate);

	void setImageScale(int imageScale);

	void setAutoRotate(boolean autoRotate);

	/**
	 * The property is chosen by the UiAutomatorDeviceProp enum, whose get() supplies the key
	 * string for each property.
	 */
	String getDeviceProperty(UiAutomatorDeviceProp prop);
}
