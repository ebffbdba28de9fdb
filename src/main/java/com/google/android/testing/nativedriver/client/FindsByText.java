package com.google.android.testing.nativedriver.client;

import java.util.List;

import org.openqa.selenium.WebElement;

/**
 * A search context that finds elements by their exact or partial visible text.
 */
public interface FindsByText {		
	
	// Android Native {@link SearchContext} locators
	static final String TEXT_LOCATOR = "text";
	static final String PARTIAL_TEXT_LOCATOR = "partial text";
		
	public WebElement findElementByText(String text);
	public List<WebElement> findElementsByText(String text);
	
	public WebElement findElementByPartialText(String partialText);
	public List<WebElement>  findElementsByPartialText(String partialText);
}
