package com.google.android.testing.nativedriver.a;

/**
 * The one method a() returns the touch screen as an i.
 */
public interface h {	
	/**
	 * @return A reference to the touch screen.
	 */
	i a();
}
