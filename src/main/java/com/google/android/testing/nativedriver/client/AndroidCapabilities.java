/*
 * Builds fresh Selenium desired capabilities on each call: "android native", version "2.2",
 * platform ANDROID.
 */
package com.google.android.testing.nativedriver.client;

import org.openqa.selenium.Platform;
import org.openqa.selenium.remote.DesiredCapabilities;

public final class AndroidCapabilities {

	private AndroidCapabilities(){}
	
	public static DesiredCapabilities get(){
		return new DesiredCapabilities("android native", "2.2",
				Platform.ANDROID);
	}
}
