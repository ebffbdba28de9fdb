package com.torlelin.device;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URL;

import org.apache.commons.io.FilenameUtils;
import org.apache.log4j.Logger;

/**
 * Common part of the devices: the descriptor and the device category.
 */
public abstract class AbstractDevice implements Device {
    protected static final Logger _log = Logger.getLogger(AbstractDevice.class);

    protected DeviceDescriptor deviceInfo;
    private DeviceCategory deviceCategory;

    protected AbstractDevice(DeviceDescriptor deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    /**
     * A URL is downloaded to a new local file, whose path is returned; a path is returned as it is.
     */
    public static String resolveFilePath(String path) {
        if (!com.torlelin.utils.FileUtils.isUrl(path)) {
            return path;
        }
        try {
            URL url = new URL(path);
            File local = File.createTempFile("download", "-" + FilenameUtils.getName(url.getPath()));
            org.apache.commons.io.FileUtils.copyURLToFile(url, local);
            return local.getAbsolutePath();
        } catch (IOException e) {
            throw new UncheckedIOException("Failed to download " + path, e);
        }
    }

    @Override
    public DeviceDescriptor getDeviceInfo() {
        return deviceInfo;
    }

    protected void setDeviceCategory(DeviceCategory deviceCategory) {
        this.deviceCategory = deviceCategory;
    }
}
