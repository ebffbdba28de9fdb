package com.google.android.testing.nativedriver.a;

import java.util.List;

import org.openqa.selenium.SearchContext;
import org.openqa.selenium.WebElement;

final class e extends c {

	final String text;

	e(String text) {
		this.text = text;
	}

	@Override
	public WebElement findElement(SearchContext context) {
		// The context must implement g; partial text uses g.a and g.s.
		return ((g) context).a(text);
	}

	@Override
	public List<WebElement> findElements(SearchContext context) {
		return ((g) context).s(text);
	}

	@Override
	public String toString() {
		return "AndroidNativeBy.partialText: " + text;
	}
}
