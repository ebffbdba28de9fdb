package com.google.android.testing.nativedriver.a;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import org.openqa.selenium.By;

/**
 * By subclass: a() builds exact-text locators (d), b() partial-text ones (e).
 */
public abstract class c extends By {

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
	 * The view in this example can be found using the strategy <em>c.a("Hello World!");</em>
	 * 
	 * @param text
	 *            The exact text to search for 
	 * 
	 * @return A {@link c} for finding elements by their visible text
	 * 
	 * @throws NullPointerException
	 *             if text is null
	 */
	public static c a(String text) {
		// Only null is rejected here, with NullPointerException; an empty string is accepted,
		// unlike in b().
		Preconditions.checkNotNull(text);
		return new d(text);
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
	 * The view in this example can be found using the strategies <em>c.b("Hello");</em>
	 * <em>c.b("World!");</em>
	 * 
	 * @param text
	 *            The text to search for, must not be neither null nor empty
	 * 
	 * @return A {@link c} for finding elements by their visible text
	 * 
	 * @throws IllegalArgumentException
	 *             if text is null or empty String
	 */
	public static c b(String text) {
		// Null and empty both fail with IllegalArgumentException carrying this message, not
		// NullPointerException.
		Preconditions.checkArgument(!Strings.isNullOrEmpty(text), 
				"text argument must be a non-empty, non-null String.");
		return new e(text);
	}	
	
}
