package com.torlelin.imagestudio.apps;

import java.io.File;

import lombok.Getter;

/**
 * One application of the repository: its APK file, package and version name, the
 * entry's version (1, or 2 for applications never installed instrumented), and whether the
 * repository installs it itself (managed) or it comes with the agent built in (prebuilt).
 */
@Getter
public class ApplicationEntry {
    private final File file;
    private final String packageName;
    private final String versionName;
    private final int version;
    private final boolean managed;
    private final boolean prebuilt;

    public ApplicationEntry(File file, String packageName, String versionName, int version,
                            boolean managed, boolean prebuilt) {
        this.file = file;
        this.packageName = packageName;
        this.versionName = versionName;
        this.version = version;
        this.managed = managed;
        this.prebuilt = prebuilt;
    }

    public boolean isBlacklisted() {
        return ApplicationLookup.isBlacklisted(packageName);
    }
}
