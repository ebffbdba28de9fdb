/*
 * Checks SocketCommandClient.typeText against a loopback server that plays the keyboard service:
 * the client writes one JSON line per call and reads one result line back. keyboard() runs the
 * server side on another thread and returns everything it read, so what was typed is compared once
 * the client is done.
 */
package com.torlelin.device.android;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/** The device's keyboard service is played by a loopback server answering each line. */
class SocketCommandClientTest {

	/**
	 * Reads one line per entry in replies and answers it unless the entry is null, then reads once
	 * more; that last read gives "null" once the client closes, which is why the expected strings
	 * end in null. Errors come back as text so they show up in the assertion.
	 */
	private Future<String> keyboard(ServerSocket server, String... replies) {
		return CompletableFuture.supplyAsync(() -> {
			try (Socket s = server.accept()) {
				BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
				PrintWriter out = new PrintWriter(s.getOutputStream(), true);
				String typed = "";
				for (String reply : replies) {
					typed += in.readLine();
					if (reply != null) {
						out.println(reply);
					}
				}
				return typed + in.readLine();
			} catch (Exception e) {
				return e.toString();
			}
		});
	}

	private SocketCommandClient client(ServerSocket server) {
		return new SocketCommandClient(new InetSocketAddress(InetAddress.getLoopbackAddress(), server.getLocalPort()), null);
	}

	@Test
	void typesTextOnTheKeyboardService() throws Exception {
		// Port 0 lets the system pick a free port, and the backlog of 1 fits the single client.
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			Future<String> typed = keyboard(server, "{\"result\":\"TRUE\"}");
			SocketCommandClient client = client(server);
			// The é arrives unchanged, so the client sends UTF-8, the charset keyboard() reads
			// with.
			assertTrue(client.typeText("héllo"));
			client.close();
			assertEquals("{\"text\":\"héllo\"}null", typed.get(10, TimeUnit.SECONDS));
		}
	}

	@Test
	void isFalseWhenTheServiceSaysFalseOrDoesNotReply() throws Exception {
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			Future<String> typed = keyboard(server, "{\"result\":\"false\"}", null);
			SocketCommandClient client = client(server);
			// A result of "false" gives false, and so does a call that gets no reply at all.
			assertFalse(client.typeText("a"));
			assertFalse(client.typeText("b"));
			// the read that outlived its wait is ended by closing the connection
			assertEquals("{\"text\":\"a\"}{\"text\":\"b\"}null", typed.get(10, TimeUnit.SECONDS));
		}
	}
}
