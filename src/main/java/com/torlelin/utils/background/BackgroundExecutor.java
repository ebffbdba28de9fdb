/*
 * Runs background work on two pools: a five-thread scheduled pool for delayed and periodic jobs,
 * and a cached pool for one-off tasks. Variants wrap plain Runnables and Callables with a name. A
 * shared instance comes from getInstance, but each constructed instance builds its own pools and
 * registers a ProcessDestroyHook as a JVM shutdown hook. Registered processes are held as phantom
 * references in runningProcesses, queued to processQueue. The first registration starts a
 * WatchdogJob on the scheduled pool that repeats every ten seconds.
 */
package com.torlelin.utils.background;

import com.torlelin.utils.NamedThreadFactory;

import java.lang.ref.PhantomReference;
import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

public class BackgroundExecutor {

    static Logger _log = Logger.getLogger(BackgroundExecutor.class);
	ScheduledExecutorService executor;
	private ExecutorService taskExecutor;
	private static BackgroundExecutor instance = new BackgroundExecutor();
	private BackgroundJob watchdog = null;

	ReferenceQueue<Process> processQueue = new ReferenceQueue<>();
	/**
	 * A copy-on-write list lets iteration run alongside concurrent adds.
	 */
	List<Reference<? extends Process>> runningProcesses = new CopyOnWriteArrayList<>();


	
	public static BackgroundExecutor getInstance(){
		return instance;
	}



	public BackgroundExecutor(){
		this.executor = Executors.newScheduledThreadPool(5, new NamedThreadFactory("BackgroundSchedule-"));
		this.taskExecutor = Executors.newCachedThreadPool(new NamedThreadFactory("BackgroundTask-"));
		Runtime.getRuntime().addShutdownHook(new ProcessDestroyHook( this));
	}



	public ScheduledFuture<?> scheduleDelayed(BackgroundJob command, long delay, TimeUnit unit){
		return executor.schedule(command, delay, unit);
	}

	public ScheduledFuture<?> scheduleFixedDelay(BackgroundJob command, long initialDelay, long delay, TimeUnit unit){
		return executor.scheduleWithFixedDelay(command, initialDelay, delay, unit);
	}



	public Future<?> submitTask(BackgroundJob job) {
		return taskExecutor.submit(job);
	}


	public ScheduledFuture<?> schedule(String name, Runnable command, long delay, TimeUnit unit){
		return executor.schedule(new NamedRunnable(name, command), delay, unit);
	}

	public ScheduledFuture<?> scheduleWithFixedDelay(String name, Runnable command, long initialDelay, long delay, TimeUnit unit){
		return executor.scheduleWithFixedDelay(new NamedRunnable(name, command), initialDelay, delay, unit);
	}

	public Future<?> submit(String name, Runnable task){
		return taskExecutor.submit(new NamedRunnable(name, task));
	}

	public <T> Future<T> submit(String name, Callable<T> task){
		return taskExecutor.submit(new NamedCallable<>(task, name));
	}


	// tracks the process through a phantom reference
	public void registerRunningProcess( Process proc){
		// The watchdog is started even when proc is null.
		ensureWatchdog();
		
		if (proc != null) {
			// A phantom reference does not keep the Process reachable; once the Process is
			// collected, the reference is enqueued on processQueue.
			final PhantomReference<Process> ref = new PhantomReference<>(proc, processQueue);
			runningProcesses.add(ref);
		}
	}


	private void ensureWatchdog() {
		if (watchdog == null) {
			synchronized (BackgroundExecutor.class) {
				// The check is repeated under the lock so that concurrent first registrations
				// schedule only one watchdog, whose first run comes after ten seconds.
				if (watchdog == null) {
					// only one!
					watchdog = new WatchdogJob(this);
					scheduleFixedDelay(watchdog, 10, 10, TimeUnit.SECONDS);
				}
			}
		}
	}

	public Future<?> setAlarm(long timeout) {
		// The calling thread is captured here and handed to a TimeoutInterrupter, which runs after
		// timeout milliseconds unless the returned Future is cancelled first.
		final Thread thread = Thread.currentThread();
		return this.schedule("Watchdog for " + thread,
				new TimeoutInterrupter(this, thread),
				timeout, TimeUnit.MILLISECONDS);
	}
}
