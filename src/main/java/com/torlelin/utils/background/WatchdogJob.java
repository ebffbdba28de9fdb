package com.torlelin.utils.background;

import java.lang.ref.Reference;

/**
 * Drops the references of processes that were collected from the executor's running list.
 */
class WatchdogJob implements BackgroundJob {

	private final BackgroundExecutor executor;

	WatchdogJob(BackgroundExecutor executor) {
		this.executor = executor;
	}

	@Override
	public void run() {
		Reference<? extends Process> ref;
		while ((ref = executor.processQueue.poll()) != null) {
			executor.runningProcesses.remove(ref);
			ref.clear();
		}
	}
}
