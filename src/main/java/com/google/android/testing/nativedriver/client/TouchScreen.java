/*
 * Declares seven operations on screen Coordinates, with a overloaded; five of them accept null
 * coordinates, while d and the three-argument a do not.
 */
package com.google.android.testing.nativedriver.client;

import javax.annotation.Nullable;

import org.openqa.selenium.interactions.internal.Coordinates;

public interface TouchScreen {
	public void a(@Nullable Coordinates where);
	public void doubleTap(@Nullable Coordinates where);
	public void b(@Nullable Coordinates where);	
	public void c(@Nullable Coordinates where);
	public void d(Coordinates to);
	public void a(Coordinates from, long X, long Y);
	public void e(@Nullable Coordinates where);
}
