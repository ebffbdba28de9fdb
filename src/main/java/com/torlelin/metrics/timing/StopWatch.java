package com.torlelin.metrics.timing;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Measures the time since start() and logs it at the given level.
 */
public class StopWatch {

	private final Logger log;
	private final Level level;
	private long startTime;

	public StopWatch(Logger log, Level level) {
		this.log = log;
		this.level = level;
	}

	public void start() {
		startTime = System.currentTimeMillis();
	}

	/**
	 * The format takes the elapsed milliseconds as its one %d.
	 */
	public void logElapsed(String format) {
		if (log.isEnabledFor(level)) {
			log.log(level, String.format(format, System.currentTimeMillis() - startTime));
		}
	}
}
