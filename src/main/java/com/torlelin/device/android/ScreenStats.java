package com.torlelin.device.android;

import lombok.Setter;

/**
 * Frame figures of one screen stream, named for logs.
 */
@Setter
class ScreenStats {
	private final String name;
	private int frameCount;
	private long bandwidth;
	private long lastReportTime;

	ScreenStats(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
