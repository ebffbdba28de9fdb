package com.torlelin.device.android;

import lombok.Setter;

/**
 * A reply line to the screen server, e.g. {"type":"screen_accept","value":"7"}.
 */
@Setter
class ScreenFeedback {
	private String type;
	private String value;
}
