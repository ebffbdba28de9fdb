package com.torlelin.device;

import com.torlelin.device.instrumentation.android.InstrumentationUtils;

import java.io.File;
import java.io.IOException;

import lombok.Getter;

/**
 * An application file to install, with its instrumentation options and version (version 2 apps
 * are installed without instrumentation). The package is read from the file by refresh().
 */
@Getter
public class AppData {
    private final File file;
    private final int version;
    private final String options;
    private String packageName;

    public AppData(File file, int version, String options) {
        this.file = file;
        this.version = version;
        this.options = options;
    }

    public void refresh() throws IOException {
        packageName = InstrumentationUtils.readApkInfo(file, false).packageName;
    }
}
