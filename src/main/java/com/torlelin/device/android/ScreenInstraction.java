package com.torlelin.device.android;

import lombok.Getter;
import lombok.Setter;

/**
 * One image block of a frame: its size in bytes, or same when the region is unchanged and no
 * block follows.
 */
@Getter
public class ScreenInstraction {
	private int size;
	private boolean same;
	@Setter
	private transient byte[] data;
}
