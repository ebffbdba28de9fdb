package com.torlelin.device.android;

import com.torlelin.utils.FuncsStaple;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.log4j.Logger;

/**
 * Client of the device's screen server: connects through an adb forward and reads its frames on
 * a ScreenReaderThread, which hands each one to the frame handler and listener.
 */
public class UiAutomatorClient {
	static Logger _log = Logger.getLogger(UiAutomatorClient.class);

	private final AdbShell shell;
	private final int devicePort;
	private ScreenReaderThread reader;
	final ScreenStats stats;
	final StatusReporter reporter = new StatusReporter();
	final FrameHandler frameHandler;
	final FrameListener frameListener;
	final ScreenDisplay display;
	final AtomicReference<String> currentApp = new AtomicReference<>();
	final AtomicReference<String> activity = new AtomicReference<>();
	final AtomicReference<String> restrictActivity = new AtomicReference<>();
	final AtomicBoolean stopped = new AtomicBoolean(false);
	volatile int orientation;
	Socket socket;
	OutputStream out;

	/** The frame listener may be null. */
	public UiAutomatorClient(AdbShell shell, int devicePort, FrameHandler frameHandler,
			FrameListener frameListener, ScreenDisplay display) {
		this.shell = shell;
		this.devicePort = devicePort;
		this.frameHandler = frameHandler;
		this.frameListener = frameListener;
		this.display = display;
		stats = new ScreenStats(shell.serial + ":" + devicePort);
	}

	/** adb forward tcp:0 answers the local port it chose. */
	public void connect() throws IOException {
		String port = shell.execute("forward", "tcp:0", "tcp:" + devicePort).trim();
		socket = new Socket(InetAddress.getLoopbackAddress(), Integer.parseInt(port));
		out = socket.getOutputStream();
		reader = new ScreenReaderThread(this);
		reader.start();
	}

	public void stop() {
		reader.requestStop();
	}

	void closeSocket() {
		FuncsStaple.closeQuietly(socket, (message, e) -> _log.debug(message.get(), e));
	}

	void onReaderError(Exception e) {
		if (!stopped.getAndSet(true)) {
			_log.error(stats + ": screen reader failed", e);
		}
		closeSocket();
	}
}
