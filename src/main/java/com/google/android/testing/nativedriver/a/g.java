package com.google.android.testing.nativedriver.a;

import java.util.List;

import org.openqa.selenium.WebElement;

/**
 * d calls b and t with exact text; e calls a and s with partial text.
 */
public interface g {		
	
	// Android Native {@link SearchContext} locators
	static final String tp = "text";
	static final String tq = "partial text";
		
	public WebElement b(String text);
	public List<WebElement> t(String text);
	
	public WebElement a(String partialText);
	public List<WebElement>  s(String partialText);
}
