package com.torlelin.device.block;

/**
 * Instructions a device is told to block (AndroidDeviceApi.setBlockedInstructions).
 */
public class BlockInstractions {
}
