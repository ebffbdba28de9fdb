package com.torlelin.device.android;

import lombok.Getter;

/**
 * One frame's JSON header. A reset frame carries one whole-screen block; otherwise each
 * instruction not marked same carries a block, in array order.
 */
@Getter
public class ScreenDraw {
	private int index;
	private boolean reset;
	private ScreenInstraction resetInstraction;
	private ScreenInstraction[] instractions;
	private String currentApp;
	private String activity;
	private String restrictActivity;
	private int orientation;
	private String data;

	public boolean doesBearsScreenShot() {
		return reset ? resetInstraction != null : instractions != null && instractions.length > 0;
	}
}
