package com.google.android.testing.nativedriver.a;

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

class cTest {

	/** The driver side: records which lookup was asked with which text. */
	static class Context implements SearchContext, g {
		String asked;

		private WebElement element(String how, String text) {
			asked = how + ":" + text;
			RemoteWebElement element = new RemoteWebElement();
			element.setId(asked);
			return element;
		}

		public WebElement b(String text) { return element("exact", text); }
		public List<WebElement> t(String text) { return Collections.singletonList(element("exactAll", text)); }
		public WebElement a(String text) { return element("partial", text); }
		public List<WebElement> s(String text) { return Collections.singletonList(element("partialAll", text)); }
		public List<WebElement> findElements(By by) { return by.findElements(this); }
		public WebElement findElement(By by) { return by.findElement(this); }
	}

	@Test
	void locatorsAskTheContext() {
		Context context = new Context();
		assertEquals("exact:Hello World!", ((RemoteWebElement) context.findElement(c.a("Hello World!"))).getId());
		assertEquals("exactAll:", ((RemoteWebElement) context.findElements(c.a("")).get(0)).getId());
		assertEquals("partial:World", ((RemoteWebElement) context.findElement(c.b("World"))).getId());
		assertEquals("partialAll:Hel", ((RemoteWebElement) context.findElements(c.b("Hel")).get(0)).getId());
		assertEquals("AndroidNativeBy.partialText: Hel", c.b("Hel").toString());
		assertEquals(Platform.ANDROID, a.a().getPlatform());
		assertEquals("2.2", a.a().getVersion());
	}

	@Test
	void rejectsNullAndEmptyText() {
		assertThrows(NullPointerException.class, () -> c.a(null));
		assertThrows(IllegalArgumentException.class, () -> c.b(null));
		assertThrows(IllegalArgumentException.class, () -> c.b(""));
	}
}
