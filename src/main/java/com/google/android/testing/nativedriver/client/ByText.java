/*
 * Exact-text locator that keeps the text AndroidNativeBy.text() accepted (non-null, possibly
 * empty) and passes it unchanged to the context's FindsByText exact-text lookups; toString names
 * the strategy and its text.
 */
package com.google.android.testing.nativedriver.client;

import java.util.List;

import org.openqa.selenium.SearchContext;
import org.openqa.selenium.WebElement;

final class ByText extends AndroidNativeBy {

  final String text;
  
  ByText(String text) {
    this.text = text;
  }

  @Override
  public WebElement findElement(SearchContext context) {
  	// The context must implement FindsByText, or the cast throws ClassCastException.
  	return ((FindsByText)context).findElementByText(text);
  }

  @Override
  public List<WebElement> findElements(SearchContext context) {
    return ((FindsByText) context).findElementsByText(text);
  }
  
  @Override
  public String toString() {
    return "AndroidNativeBy.text: " + text;
  }  
  
}
