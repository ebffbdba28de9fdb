package com.torlelin.monitor;

import java.util.Date;

/**
 * A named point in time; samples from it until the next marker carry its name.
 */
public class StateMarker {
	private final Date time;
	private final String name;

	public StateMarker(Date time, String name) {
		this.time = time;
		this.name = name;
	}

	public Date getTime() {
		return time;
	}

	public String getName() {
		return name;
	}
}
