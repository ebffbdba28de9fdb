package com.torlelin.utils.background;

/**
 * Runs the task with the worker thread renamed to the task's name, restoring the old name after.
 */
class NamedRunnable implements Runnable {

	private final String name;
	private final Runnable task;

	NamedRunnable(String name, Runnable task) {
		this.name = name;
		this.task = task;
	}

	@Override
	public void run() {
		final Thread thread = Thread.currentThread();
		final String oldName = thread.getName();
		thread.setName(name);
		try {
			task.run();
		} finally {
			thread.setName(oldName);
		}
	}
}
