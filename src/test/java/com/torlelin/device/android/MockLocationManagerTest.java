/*
 * Drives MockLocationManager and its static setLocationService against the device that
 * StubDevice.reset() gives. It then checks the adb calls read back from StubDevice.log() and the
 * settings the device reports. The version passed in picks the route: 9.0 installs the
 * com.data.locs app and has appops allow it mock locations, while 5.1 turns on the secure
 * mock_location setting.
 */
package com.torlelin.device.android;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torlelin.image.agent.InternalException;
import com.torlelin.utils.GeoPoint;

import java.util.Locale;

import org.junit.jupiter.api.Test;

class MockLocationManagerTest {

	@Test
	void setsAndClearsTheLocationThroughTheProviderApp() throws Exception {
		AdbShell shell = StubDevice.reset();
		MockLocationManager manager = new MockLocationManager(shell, 9.0);
		Locale locale = Locale.getDefault();
		// German formatting would write 32,100000, yet the expected intent text uses dots, so the
		// coordinates must not follow the default locale; the finally puts the locale back for
		// other tests.
		Locale.setDefault(Locale.GERMANY);
		try {
			manager.setLocation(new GeoPoint(32.1, 34.8));
		} finally {
			Locale.setDefault(locale);
		}
		manager.clearLocation();
		String log = StubDevice.log();
		// Splitting counts occurrences: one install gives two pieces, so 1, which means
		// clearLocation does not install the app again.
		assertEquals(1, log.split(" install ").length - 1);
		assertTrue(log.contains("-n com.data.locs/.MockLocationService  --es Action SetMockLocation"
				+ " --es IntentMockLatitude 32.100000 --es IntentMockLongitude 34.800000"));
		assertTrue(log.contains("--es Action ClearMockLocation"));
		assertEquals("MOCK_LOCATION: allow", shell.execute("shell", "appops", "get", "com.data.locs", "android:mock_location").trim());
	}

	@Test
	void allowsMockLocationsBelow6AndRefusesWhenTheAppCannotBeAllowed() throws Exception {
		AdbShell shell = StubDevice.reset();
		new MockLocationManager(shell, 5.1).setLocation(new GeoPoint(1, 2));
		assertEquals("1", shell.execute("shell", "settings", "get", "secure", "mock_location").trim());

		MockLocationManager manager = new MockLocationManager(shell, 6.0);
		manager.setLocation(new GeoPoint(1, 2));
		shell.execute("uninstall", "com.data.locs");
		// Once the app is gone, clearLocation fails with the refusal nested one cause deep, and
		// the refusal's own cause carries the message asking to select the app.
		InternalException e = assertThrows(InternalException.class, () -> manager.clearLocation());
		InternalException refusal = (InternalException) e.getCause();
		assertEquals(InternalException.DEVICE_INTERACTION, refusal.getCauseId());
		assertTrue(refusal.getCause().getMessage().contains("select 'com.data.locs' as mock location app"));
	}

	@Test
	void turnsProvidersOnAndOffByTheVersionsRules() throws Exception {
		AdbShell shell = StubDevice.reset();
		shell.execute("shell", "settings", "put", "secure", "location_providers_allowed", "''");
		// Each row is provider, enable flag, version and the expected provider list; the rows run
		// in order on one device from an emptied list, so each expectation builds on the row
		// before.
		Object[][] steps = {
				{LocationProvider.GPS, true, 5.0, "gps"},
				{LocationProvider.NETWORK, true, 5.0, "gps,network"},
				{LocationProvider.GPS, false, 5.0, "network"},
				{LocationProvider.NETWORK, false, 5.0, ""},
				{LocationProvider.NETWORK, true, 6.0, "network"},
				{LocationProvider.GPS, true, 6.0, "gps,network"},
				{LocationProvider.NETWORK, false, 6.0, "gps"}};
		for (Object[] step : steps) {
			MockLocationManager.setLocationService((LocationProvider) step[0], (Boolean) step[1], (Double) step[2], shell);
			assertEquals(step[3], shell.execute("shell", "settings", "get", "secure", "location_providers_allowed").trim());
		}
	}
}
