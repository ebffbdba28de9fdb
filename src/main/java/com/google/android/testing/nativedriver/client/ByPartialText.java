/*
 * Partial-text locator that keeps the text AndroidNativeBy.partialText() has already checked and
 * passes it to the search context's FindsByText partial-text lookups.
 */
package com.google.android.testing.nativedriver.client;

import java.util.List;

import org.openqa.selenium.SearchContext;
import org.openqa.selenium.WebElement;

final class ByPartialText extends AndroidNativeBy {

	final String text;

	ByPartialText(String text) {
		this.text = text;
	}

	@Override
	public WebElement findElement(SearchContext context) {
		// The context must implement FindsByText, or this cast throws ClassCastException.
		return ((FindsByText) context).findElementByPartialText(text);
	}

	@Override
	public List<WebElement> findElements(SearchContext context) {
		return ((FindsByText) context).findElementsByPartialText(text);
	}

	@Override
	public String toString() {
		return "AndroidNativeBy.partialText: " + text;
	}
}
