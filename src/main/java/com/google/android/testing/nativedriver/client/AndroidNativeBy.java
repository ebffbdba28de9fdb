package com.google.android.testing.nativedriver.client;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import org.openqa.selenium.By;

/**
 * By subclass: text() builds exact-text locators, partialText() partial-text ones.
 */
public abstract class AndroidNativeBy extends By {

	/**
	 * Create a strategy to find elements by their
	 * visible text.
	 * 
	 * <pre>
	 * {@code
	 * <EditText
	 * 	android:id="@+id/description"
	 * 	android:layout_width="wrap_content"
	 * 	android:layout_height="wrap_content"
	 * 	android:text="Hello World!" />
	 * }
	 * </pre>
	 * 
	 * The view in this example can be found using the strategy <em>AndroidNativeBy.text("Hello World!");</em>
	 * 
	 * @param text
	 *            The exact text to search for 
	 * 
	 * @return A {@link AndroidNativeBy} for finding elements by their visible text
	 * 
	 * @throws NullPointerException
	 *             if text is null
	 */
	public static AndroidNativeBy text(String text) {
		// Only null is rejected here, with NullPointerException; an empty string is accepted,
		// unlike in partialText().
		Preconditions.checkNotNull(text);
		return new ByText(text);
	}
	
	/**
	 * Create a strategy to find elemets by their
	 * partially visible text.
	 * 
	 * <pre>
	 * {@code
	 * <EditText
	 * 	android:id="@+id/description"
	 * 	android:layout_width="wrap_content"
	 * 	android:layout_height="wrap_content"
	 * 	android:text="Hello World!" />
	 * }
	 * </pre>
	 * 
	 * The view in this example can be found using the strategies <em>AndroidNativeBy.partialText("Hello");</em>
	 * <em>AndroidNativeBy.partialText("World!");</em>
	 * 
	 * @param text
	 *            The text to search for, must not be neither null nor empty
	 * 
	 * @return A {@link AndroidNativeBy} for finding elements by their visible text
	 * 
	 * @throws IllegalArgumentException
	 *             if text is null or empty String
	 */
	public static AndroidNativeBy partialText(String text) {
		// Null and empty both fail with IllegalArgumentException carrying this message, not
		// NullPointerException.
		Preconditions.checkArgument(!Strings.isNullOrEmpty(text), 
				"text argument must be a non-empty, non-null String.");
		return new ByPartialText(text);
	}	
	
}
