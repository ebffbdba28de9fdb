package com.torlelin.device.instrumentation.android;

import lombok.Value;

/**
 * Where the instrumentation library lies and the versions of its steps.
 */
@Value
public class InstrumentationConfig {
	String libUrl;
	String argumentsVersion;
	String resignVersion;
	String d2oVersion;
}
