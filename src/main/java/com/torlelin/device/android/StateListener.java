/*
 * Callback for a Launch reaching started, stopped or failed, with a cause string on failure.
 */
package com.torlelin.device.android;

public interface StateListener {
		public void onStarted(Launch launch);

		public void onStopped(Launch launch);

		public void onFailure(Launch launch, String cause);
	}
