package com.google.android.testing.nativedriver.a;

import org.openqa.selenium.Platform;
import org.openqa.selenium.remote.DesiredCapabilities;

public final class a {

	private a(){}
	
	/**
	 * A new object each call, with platform ANDROID and version "2.2".
	 */
	public static DesiredCapabilities a(){
		return new DesiredCapabilities("android native", "2.2",
				Platform.ANDROID);
	}
}
