/*
 * Names the kinds of device as six constants, UNKNOWN among them.
 */
package com.torlelin.device;

public enum DeviceType {
    IOS, ANDROID, IOS_APP, WP8, BB, UNKNOWN
}
