package com.torlelin.device.android;

import com.torlelin.image.agent.InternalException;
import com.torlelin.utils.NamedThreadFactory;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

/**
 * Runs the adb program for one device serial. The program is the system property adb.path, else
 * the environment variable ADB_PATH, else adb on the PATH. Output is stdout and stderr together.
 */
public class AdbShell {
	private static Logger _log = Logger.getLogger(AdbShell.class);
	private static final ExecutorService readers = Executors.newCachedThreadPool(new NamedThreadFactory("adb-output-"));
	private static final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(new NamedThreadFactory("adb-timeout-"));

	final String serial;

	public AdbShell(String serial) {
		this.serial = serial;
	}

	public String execute(String... args) {
		return executeWithTimeout(0, args);
	}

	/**
	 * Waits for adb to end and returns its output; 0 waits without limit. An interrupt destroys
	 * the process and throws STOP_BY_USER.
	 */
	public String executeWithTimeout(long timeoutMs, String... args) {
		UiAutomatorProcess launched = start(timeoutMs, args);
		try {
			return launched.output.get();
		} catch (InterruptedException e) {
			launched.process.destroy();
			Thread.currentThread().interrupt();
			throw new InternalException(e, "adb stopped: " + Arrays.toString(args), InternalException.STOP_BY_USER);
		} catch (ExecutionException e) {
			throw new InternalException(e.getCause(), "adb failed: " + Arrays.toString(args), InternalException.OPERATION_FAILURE);
		}
	}

	/**
	 * Starts adb and returns at once. Past timeoutMs (0: none) the process is destroyed and the
	 * output future fails with a SocketTimeoutException.
	 */
	public UiAutomatorProcess launch(int timeoutMs, String... args) {
		return start(timeoutMs, args);
	}

	private UiAutomatorProcess start(long timeoutMs, String... args) {
		String adb = System.getProperty("adb.path", System.getenv("ADB_PATH"));
		List<String> command = new ArrayList<>(Arrays.asList(adb != null ? adb : "adb", "-s", serial));
		command.addAll(Arrays.asList(args));
		_log.debug("adb: " + command);
		UiAutomatorProcess launched = new UiAutomatorProcess();
		try {
			launched.process = new ProcessBuilder(command).redirectErrorStream(true).start();
		} catch (IOException e) {
			throw new InternalException(e, "Failed to run adb", InternalException.DEVICE_INTERACTION);
		}
		Process process = launched.process;
		CompletableFuture<String> output = CompletableFuture.supplyAsync(() -> {
			try {
				return new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}, readers);
		if (timeoutMs > 0) {
			ScheduledFuture<?> timeout = timer.schedule(() -> {
				if (output.completeExceptionally(new SocketTimeoutException("adb timed out after " + timeoutMs + " ms"))) {
					process.destroy();
				}
			}, timeoutMs, TimeUnit.MILLISECONDS);
			output.whenComplete((result, e) -> timeout.cancel(false));
		}
		launched.output = output;
		return launched;
	}
}
