/*
 * Checks that the AndroidNativeBy locators pass text lookups to a SearchContext that also
 * implements FindsByText. The stub context answers each of its four text lookups with a
 * RemoteWebElement whose id records the lookup kind and the text. The assertions can therefore see
 * which method each locator called. The tests also cover a locator's toString, the handling of
 * null and empty text, and the platform and version that AndroidCapabilities gives.
 */
package com.google.android.testing.nativedriver.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.openqa.selenium.By;
import org.openqa.selenium.Platform;
import org.openqa.selenium.SearchContext;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.remote.RemoteWebElement;

class AndroidNativeByTest {

	/** The driver side: records which lookup was asked with which text. */
	static class Context implements SearchContext, FindsByText {
		/**
		 * Holds the last lookup as "kind:text", the same string that becomes the returned
		 * element's id.
		 */
		String asked;

		private WebElement element(String how, String text) {
			asked = how + ":" + text;
			RemoteWebElement element = new RemoteWebElement();
			element.setId(asked);
			return element;
		}

		public WebElement findElementByText(String text) { return element("exact", text); }
		public List<WebElement> findElementsByText(String text) { return Collections.singletonList(element("exactAll", text)); }
		public WebElement findElementByPartialText(String text) { return element("partial", text); }
		public List<WebElement> findElementsByPartialText(String text) { return Collections.singletonList(element("partialAll", text)); }
		/**
		 * Handing the By back its own context is what makes a locator choose one of the find
		 * methods above.
		 */
		public List<WebElement> findElements(By by) { return by.findElements(this); }
		public WebElement findElement(By by) { return by.findElement(this); }
	}

	@Test
	void locatorsAskTheContext() {
		Context context = new Context();
		assertEquals("exact:Hello World!", ((RemoteWebElement) context.findElement(AndroidNativeBy.text("Hello World!"))).getId());
		// text("") is accepted and reaches the context unchanged, so the id is "exactAll:" with
		// nothing after the colon.
		assertEquals("exactAll:", ((RemoteWebElement) context.findElements(AndroidNativeBy.text("")).get(0)).getId());
		assertEquals("partial:World", ((RemoteWebElement) context.findElement(AndroidNativeBy.partialText("World"))).getId());
		assertEquals("partialAll:Hel", ((RemoteWebElement) context.findElements(AndroidNativeBy.partialText("Hel")).get(0)).getId());
		assertEquals("AndroidNativeBy.partialText: Hel", AndroidNativeBy.partialText("Hel").toString());
		assertEquals(Platform.ANDROID, AndroidCapabilities.get().getPlatform());
		assertEquals("2.2", AndroidCapabilities.get().getVersion());
	}

	@Test
	void rejectsNullAndEmptyText() {
		// Null text fails differently per locator: text throws NullPointerException, while
		// partialText throws IllegalArgumentException and also refuses an empty string.
		assertThrows(NullPointerException.class, () -> AndroidNativeBy.text(null));
		assertThrows(IllegalArgumentException.class, () -> AndroidNativeBy.partialText(null));
		assertThrows(IllegalArgumentException.class, () -> AndroidNativeBy.partialText(""));
	}
}
