package com.torlelin.image;

/**
 * The outcome of a text search on the device screen (AndroidDeviceApi.findText, checkText).
 */
public class OperationResult {
}
