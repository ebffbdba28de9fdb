/*
 * Holds the host details that LicenseHelper gathers for licensing; the domain and disk id are null
 * when they cannot be read.
 */
package com.torlelin.imagestudio;

import java.util.List;

/**
 * The details of this host that a licence is registered to.
 */
public final class LicenseDetails {

    private final List<NetworkInterfaceInfo> networkInterfaces;
    private final String domain;
    private final String user;
    private final String diskId;

    /**
     * The list is kept by reference, not copied, so later changes the caller makes to it show
     * through getNetworkInterfaces.
     */
    public LicenseDetails(List<NetworkInterfaceInfo> networkInterfaces, String domain, String user, String diskId) {
        this.networkInterfaces = networkInterfaces;
        this.domain = domain;
        this.user = user;
        this.diskId = diskId;
    }

    public List<NetworkInterfaceInfo> getNetworkInterfaces() {
        return networkInterfaces;
    }

    public String getDomain() {
        return domain;
    }

    public String getUser() {
        return user;
    }

    public String getDiskId() {
        return diskId;
    }
}
