/*
 * Checks how AbstractTestableObjectProperty parses a raw value to its property's type and takes
 * the device type from a platform prefix in the name.
 */
package com.torlelin.image.agent.qtpaddin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.torlelin.device.DeviceType;
import com.torlelin.image.agent.InternalException;

import org.junit.jupiter.api.Test;

class AbstractTestableObjectPropertyTest {

	private static Object value(String name, Object value) {
		return Widget.prop(name, value).getValue();
	}

	@Test
	void valuesAreParsedToTheirTypeAndBadValuesRejected() {
		// Booleans accept any case and 0, and an empty one counts as true. Width truncates 3.7 to
		// 3 and an empty o_index gives 0, but an empty width or a non-numeric ratio is rejected.
		assertEquals(false, value("visible", "FALSE"));
		assertEquals(false, value("visible", 0));
		assertEquals(true, value("visible", ""));
		assertEquals(3, value("width", "3.7"));
		assertEquals(0, value("o_index", ""));
		assertEquals(0.25, value("ratio", "0.25"));
		assertEquals("x => x", value("predicate", "x => x"));
		assertEquals("7", value("text", 7));
		assertThrows(InternalException.class, () -> Widget.prop("width", ""));
		assertThrows(InternalException.class, () -> Widget.prop("ratio", "a quarter"));
	}

	@Test
	void platformPrefixIsStrippedFromTheNameButGivesTheDeviceType() {
		// The prefix may be a word followed by a space or end in an underscore, and the rest of
		// the name is lower-cased.
		AbstractTestableObjectProperty p = Widget.prop("Android Width", "5");
		assertEquals("width", p.getName());
		assertEquals(5, p.getValue());
		assertEquals(DeviceType.ANDROID, p.getDeviceType());
		assertEquals(DeviceType.IOS_APP, Widget.prop("ios_text", "a").getDeviceType());
		assertEquals(DeviceType.WP8, Widget.prop("wp_text", "a").getDeviceType());
		assertEquals(DeviceType.BB, Widget.prop("bb_text", "a").getDeviceType());
		assertEquals(DeviceType.UNKNOWN, Widget.prop("text", "a").getDeviceType());
	}
}
