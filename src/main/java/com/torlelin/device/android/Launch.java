package com.torlelin.device.android;

/**
 * One launch whose lifecycle a StateListener follows.
 */
public class Launch {
}
