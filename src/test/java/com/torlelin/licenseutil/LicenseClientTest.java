/*
 * Checks LicenseClient against a local licensing server, and checks its fallbacks when settings
 * lack or garble the server URL or the credentials. Settings go to a temporary properties file
 * chosen before each test, and call() reaches private methods by reflection.
 */
package com.torlelin.licenseutil;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.lang.reflect.Method;
import java.nio.file.Path;

import licensingserver.LicensingServer;
import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.webserver.WebServer;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LicenseClientTest {

	private static final String DEFAULT_URL = "https://www.licensing.example:443/xmlrpc.php";

	@TempDir
	Path dir;

	private final LicenseSettings settings = LicenseSettings.getInstance();

	@BeforeEach
	void pointSettingsAtTempFile() {
		System.setProperty(LicenseSettings.SETTINGS_FILE_PROPERTY, dir.resolve("license.properties").toString());
	}

	@Test
	void registerUserEndsInTheServersRefusal() throws Exception {
		// Port 0 lets the server take a free port, which the url setting then points at.
		WebServer server = LicensingServer.start(0);
		try {
			settings.setProperty("url", "http://127.0.0.1:" + server.getPort() + "/xmlrpc.php");
			XmlRpcException e = assertThrows(XmlRpcException.class,
					() -> LicenseClient.getInstance().registerUser("Jane Doe", "jane@example.com", "555-0100"));
			// The server answers registration with fault code 403, and no unique_id is stored
			// after the failure.
			assertEquals(403, e.code);
			assertNull(settings.getProperty("unique_id"));
		} finally {
			server.shutdown();
		}
	}

	@Test
	void missingOrMalformedUrlFallsBackToTheDefault() throws Exception {
		assertEquals(DEFAULT_URL, call("getServerUrl").toString());
		// A url that cannot be parsed is treated like a missing one.
		settings.setProperty("url", "not a url");
		assertEquals(DEFAULT_URL, call("getServerUrl").toString());
	}

	@Test
	void missingCredentialsFallBackToTheDefaults() throws Exception {
		assertEquals("<DEFAULT_USERNAME>", call("resolveUsername"));
		assertEquals("<DEFAULT_PASSWORD>", call("password"));
		settings.setProperty("username", "jdoe");
		settings.setProperty("password", "secret");
		assertEquals("jdoe", call("resolveUsername"));
		assertEquals("secret", call("password"));
	}

	/**
	 * Looks up a private method with no arguments by name and runs it on the singleton client.
	 */
	private static Object call(String name) throws Exception {
		Method method = LicenseClient.class.getDeclaredMethod(name);
		method.setAccessible(true);
		return method.invoke(LicenseClient.getInstance());
	}
}
