/*
 * Checks UiAutomatorClient against a loopback server reached through the adb forward the client
 * sets up. Each frame is a 4-byte length, then a JSON header the client acknowledges by index,
 * then raw block bytes sized by the header. Finished frames go to one callback and other values to
 * two more. connect() must run before frame(), since it opens the streams frame() uses.
 */
package com.torlelin.device.android;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/** The device's screen server is played by a loopback server that adb forward points to. */
class UiAutomatorClientTest {
	private final BlockingQueue<ScreenDraw> frames = new LinkedBlockingQueue<>();
	/**
	 * Collects, in arrival order, what the second and third callbacks get; the first test expects
	 * 1 once, then each frame's data string.
	 */
	private final List<Object> seen = new CopyOnWriteArrayList<>();
	private DataOutputStream out;
	private BufferedReader acks;

	private UiAutomatorClient connect(ServerSocket server) throws Exception {
		UiAutomatorClient client = new UiAutomatorClient(StubDevice.reset(), server.getLocalPort(),
				frames::add, seen::add, seen::add);
		client.connect();
		Socket device = server.accept();
		// Caps each read of acknowledgements at 5 seconds, so a missing ack fails the test instead
		// of hanging it.
		device.setSoTimeout(5000);
		out = new DataOutputStream(device.getOutputStream());
		acks = new BufferedReader(new InputStreamReader(device.getInputStream()));
		return client;
	}

	/** Sends a header, checks its acknowledgement, then sends the blocks. */
	private void frame(String json, int index, int blocks) throws Exception {
		// The length counts chars, which equals the bytes sent only because writeBytes writes one
		// byte per char and the headers are ASCII.
		out.writeInt(json.length());
		out.writeBytes(json);
		assertEquals("{\"type\":\"screen_accept\",\"value\":\"" + index + "\"}", acks.readLine());
		for (int i = 1; i <= blocks; i++) {
			out.write(i);
		}
	}

	@Test
	void readsAcknowledgesAndHandsOnFramesUntilStopped() throws Exception {
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			UiAutomatorClient client = connect(server);
			frame("{\"index\":7,\"reset\":true,\"resetInstraction\":{\"size\":3},\"currentApp\":\"com.a\","
					+ "\"orientation\":1,\"data\":\"d7\"}", 7, 3);
			ScreenDraw reset = frames.poll(5, TimeUnit.SECONDS);
			assertArrayEquals(new byte[] {1, 2, 3}, reset.getResetInstraction().getData());
			assertEquals("com.a", client.currentApp.get());

			frame("{\"index\":8,\"instractions\":[{\"size\":1},{\"same\":true},{\"size\":2}],\"orientation\":1,\"data\":\"d8\"}", 8, 3);
			// The bytes 1, 2, 3 are split by size: the first block takes {1}, the same block takes
			// none and stays null, and the last takes {2, 3}.
			ScreenInstraction[] blocks = frames.poll(5, TimeUnit.SECONDS).getInstractions();
			assertArrayEquals(new byte[] {1}, blocks[0].getData());
			assertNull(blocks[1].getData());
			assertArrayEquals(new byte[] {2, 3}, blocks[2].getData());
			assertEquals(List.of(1, "d7", "d8"), seen);
			assertTrue(StubDevice.log().contains("forward tcp:0 tcp:" + server.getLocalPort()));

			client.stop();
			assertNull(acks.readLine());
		}
	}

	@Test
	void endsOnANegativeBlockLength() throws Exception {
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			UiAutomatorClient client = connect(server);
			// The header with size -1 is still acknowledged, but then the client closes the
			// connection and delivers no frame.
			frame("{\"index\":1,\"reset\":true,\"resetInstraction\":{\"size\":-1}}", 1, 0);
			assertNull(acks.readLine());
			assertTrue(client.stopped.get());
			assertTrue(frames.isEmpty());
		}
	}
}
