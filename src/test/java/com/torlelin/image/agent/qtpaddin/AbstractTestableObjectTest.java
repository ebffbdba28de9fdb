/*
 * Exercises AbstractTestableObject through Widget: commands are run by name with run() and
 * execute(), and learnChildObjects and buildDescription give XML for an object inside its parents.
 * execute() reports failures in its map with status "false" and the message under the key that
 * retKey names, while run() returns just the result value or throws.
 */
package com.torlelin.image.agent.qtpaddin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torlelin.image.ControllerInterface;
import com.torlelin.image.agent.InternalException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class AbstractTestableObjectTest {

	/**
	 * Redeclares type with override = true, which the tests show makes type no longer runnable on
	 * this class.
	 */
	static class LockedWidget extends Widget {
		LockedWidget() {
			super(null, "locked", "x");
		}

		@Override
		@AbstractTestableObjectFunctionMeta(override = true)
		public Map<String, Object> type(ControllerInterface c, @AbstractTestableObjectArgMeta String text,
				@AbstractTestableObjectArgMeta(isMandatory = false, defaultValue = "2") Integer times) {
			return super.type(c, text, times);
		}
	}

	private final Widget screen = new Widget(null, "Screen", "Login");
	private final Widget field = new Widget(screen, "Name field", "user");

	@Test
	void runsCommandsByNameAndDescribesTheObjectInsideItsParents() {
		// TypeFromUserFunc reaches type with times left at its default of 2, and run() returns the
		// value under retKey, here text: "ab" twice.
		assertEquals("abab", field.run("TypeFromUserFunc", "ab"));
		// Names match regardless of case, and the map reports the method's own name.
		Map<String, Object> res = field.execute("TYPE", new Object[] { "ab", 3 }, QtpAddinControllerHelper.getInstance());
		assertEquals("ababab", res.get("text"));
		assertEquals("true", res.get("status"));
		assertEquals("type", res.get("method"));

		List<String> ids = new ArrayList<>();
		// Learned XML nests from the outermost parent down, numbers the elements 0 and 1 in that
		// order, lists only text among the properties and adds each name to ids in the same order.
		assertEquals("<Element name=\"Screen\" type=\"Widget\" index=\"0\"><Property name=\"text\" value=\"Login\"/>"
				+ "<Element name=\"Name field\" type=\"Widget\" index=\"1\"><Property name=\"text\" value=\"user\"/>"
				+ "</Element></Element>", field.learnChildObjects("", ids));
		assertEquals(List.of("Screen", "Name field"), ids);
		String width = "<Property name=\"width\" value=\"10\" regExp=\"false\"/>";
		assertEquals("<Element name=\"Screen\" type=\"Widget\">" + width + "<Property name=\"text\" value=\"Login\" regExp=\"false\"/>"
				+ "<Element name=\"Name field\" type=\"Widget\">" + width + "<Property name=\"text\" value=\"user\" regExp=\"false\"/>"
				+ "</Element></Element>", field.buildDescription());
	}

	@Test
	void unknownOrOverriddenCommandIsAUserInputError() {
		InternalException e = assertThrows(InternalException.class, () -> field.run("press"));
		assertEquals(InternalException.USER_INPUT_ERROR, e.getCauseId());
		assertEquals("Command press was not found for Widget", e.getMessage());
		assertThrows(InternalException.class, () -> new LockedWidget().run("type", "a"));
		// An anonymous subclass of LockedWidget still runs fail, which it inherits from Widget.
		assertEquals("true", new LockedWidget() { }.run("fail", "retkey"));
	}

	@Test
	void objectWithoutDescriptionIsBuilt() {
		AbstractTestableObject bare = new AbstractTestableObject("bare", null, null) {
			public ITestable getParent() {
				return null;
			}

			protected ObjectID generateObjectID() {
				return null;
			}
		};
		assertTrue(bare.getDescriptionProperties().isEmpty());
	}

	@Test
	void argumentsThatDoNotMatchGiveTheErrorMap() {
		// Neither an empty argument list, which leaves the mandatory text out, nor the String "2"
		// where times is an Integer matches type, so both count as not found.
		for (Object[] args : new Object[][] { {}, { "ab", "2" } }) {
			Map<String, Object> res = field.execute("type", args, QtpAddinControllerHelper.getInstance());
			assertEquals("false", res.get("status"));
			assertEquals("Command type was not found for Widget", res.get(res.get("retKey")));
		}
	}

	@Test
	void exceptionInsideTheCommandGivesItsMessage() {
		Map<String, Object> res = field.execute("fail", new Object[] { "throw" }, QtpAddinControllerHelper.getInstance());
		assertEquals("false", res.get("status"));
		assertEquals("broken", res.get(res.get("retKey")));
	}

	@Test
	void erroMessageFailsTheCommandAndUnknownRetKeyFallsBackToStatus() {
		Map<String, Object> res = field.execute("fail", new Object[] { "error" }, QtpAddinControllerHelper.getInstance());
		assertEquals("false", res.get("status"));
		// In run(), "error" returns the message, while "retkey" makes retKey name "no such item",
		// a key missing from the map, so the status "true" comes back.
		assertEquals("no such item", field.run("fail", "error"));
		assertEquals("true", field.run("fail", "retkey"));
	}
}
