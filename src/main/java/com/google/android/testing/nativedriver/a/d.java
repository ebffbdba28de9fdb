package com.google.android.testing.nativedriver.a;

import java.util.List;

import org.openqa.selenium.SearchContext;
import org.openqa.selenium.WebElement;

final class d extends c {

  final String text;
  
  d(String text) {
    this.text = text;
  }

  @Override
  public WebElement findElement(SearchContext context) {
  	// The context must implement g, or the cast throws ClassCastException; exact text uses g.b and
  	// g.t.
  	return ((g)context).b(text);
  }

  @Override
  public List<WebElement> findElements(SearchContext context) {
    return ((g) context).t(text);
  }
  
  @Override
  public String toString() {
    return "AndroidNativeBy.text: " + text;
  }  
  
}
