package com.torlelin.device;

import lombok.Getter;
import lombok.Setter;

/**
 * What an install reports: the installed package, its main activity and version name.
 */
@Getter
@Setter
public class InstallResult {
    private String packageName;
    private String mainActivity;
    private String version;
}
