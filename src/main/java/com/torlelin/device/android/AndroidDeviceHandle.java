package com.torlelin.device.android;

/**
 * An attached Android device: its serial and the adb shell that reaches it.
 */
public class AndroidDeviceHandle {
    private final String serialNumber;
    private final AdbShell shell;

    public AndroidDeviceHandle(String serialNumber) {
        this.serialNumber = serialNumber;
        this.shell = new AdbShell(serialNumber);
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public AdbShell getShell() {
        return shell;
    }
}
