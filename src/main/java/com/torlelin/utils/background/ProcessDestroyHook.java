package com.torlelin.utils.background;

/**
 * Shutdown hook: destroys the child processes still running and stops the scheduler.
 */
class ProcessDestroyHook extends Thread {

	private final BackgroundExecutor executor;

	ProcessDestroyHook(BackgroundExecutor executor) {
		this.executor = executor;
	}

	@Override
	public void run() {
		ProcessHandle.current().children().forEach(ProcessHandle::destroy);
		executor.executor.shutdownNow();
	}
}
