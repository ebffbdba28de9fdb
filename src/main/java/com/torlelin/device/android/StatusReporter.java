/*
 * Logs screen-stream events through log4j as "operation: status": plain status at trace, values at
 * info and errors at warn.
 */
package com.torlelin.device.android;

import org.apache.log4j.Logger;

/**
 * Reports the screen stream's operations and figures to the log.
 */
class StatusReporter {
	private static Logger _log = Logger.getLogger(StatusReporter.class);

	void reportStatus(String operation, String status) {
		_log.trace(operation + ": " + status);
	}

	void reportValue(String operation, String status, String value) {
		_log.info(operation + ": " + status + " " + value);
	}

	void reportError(String operation, String status, Exception e) {
		// Only the exception's toString is logged, so no stack trace appears.
		_log.warn(operation + ": " + status + " " + e);
	}
}
