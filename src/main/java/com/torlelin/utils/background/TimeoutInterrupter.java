package com.torlelin.utils.background;

/**
 * Alarm action: reports where the watched thread stands as an error, then interrupts it.
 */
class TimeoutInterrupter implements Runnable {

	private final Thread thread;

	TimeoutInterrupter(BackgroundExecutor executor, Thread thread) {
		this.thread = thread;
	}

	@Override
	public void run() {
		final StringBuilder stack = new StringBuilder("Timeout of " + thread.getName() + ", interrupting it at:");
		for (StackTraceElement element : thread.getStackTrace()) {
			stack.append("\n\tat ").append(element);
		}
		BackgroundExecutor._log.error(stack);
		thread.interrupt();
	}
}
