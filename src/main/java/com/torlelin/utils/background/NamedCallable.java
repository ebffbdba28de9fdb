package com.torlelin.utils.background;

import java.util.concurrent.Callable;

/**
 * Calls the task with the worker thread renamed to the task's name, restoring the old name after.
 */
class NamedCallable<T> implements Callable<T> {

	private final Callable<T> task;
	private final String name;

	NamedCallable(Callable<T> task, String name) {
		this.task = task;
		this.name = name;
	}

	@Override
	public T call() throws Exception {
		final Thread thread = Thread.currentThread();
		final String oldName = thread.getName();
		thread.setName(name);
		try {
			return task.call();
		} finally {
			thread.setName(oldName);
		}
	}
}
