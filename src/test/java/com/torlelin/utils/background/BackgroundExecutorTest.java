/*
 * Checks BackgroundExecutor: tasks run on threads named after them, both delayed-scheduling calls
 * run their jobs, an alarm interrupts the caller, and WatchdogJob drops processes that have been
 * garbage collected.
 */
package com.torlelin.utils.background;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class BackgroundExecutorTest {

	@Test
	void runsNamedTasksAndJobs() throws Exception {
		BackgroundExecutor executor = BackgroundExecutor.getInstance();
		// The task returns its own thread's name, which proves the worker runs under the given
		// name.
		assertEquals("named-task", executor.submit("named-task", () -> Thread.currentThread().getName()).get(5, TimeUnit.SECONDS));
		// A count of two only reaches zero if both scheduling paths run.
		CountDownLatch ran = new CountDownLatch(2);
		executor.scheduleDelayed(ran::countDown, 10, TimeUnit.MILLISECONDS);
		executor.schedule("later", ran::countDown, 10, TimeUnit.MILLISECONDS);
		assertTrue(ran.await(5, TimeUnit.SECONDS));
	}

	@Test
	void alarmInterruptsTheCallingThread() {
		BackgroundExecutor.getInstance().setAlarm(100);
		// The 100 ms alarm interrupts this thread, so the 10 s sleep ends early with
		// InterruptedException.
		assertThrows(InterruptedException.class, () -> Thread.sleep(10000));
	}

	@Test
	void watchdogDropsCollectedProcesses() throws Exception {
		// A fresh instance keeps the singleton's processes out of the size checks.
		BackgroundExecutor executor = new BackgroundExecutor();
		Process process = new ProcessBuilder("true").start();
		process.waitFor();
		executor.registerRunningProcess(process);
		assertEquals(1, executor.runningProcesses.size());
		// Dropping the only local reference lets the collector reclaim the process, which is the
		// condition the watchdog sweep is expected to find.
		process = null;
		WatchdogJob watchdog = new WatchdogJob(executor);
		// System.gc() is only a request, so up to 50 rounds of 100 ms are tried before the final
		// assertion.
		for (int i = 0; i < 50 && !executor.runningProcesses.isEmpty(); i++) {
			System.gc();
			Thread.sleep(100);
			watchdog.run();
		}
		assertTrue(executor.runningProcesses.isEmpty());
	}
}
