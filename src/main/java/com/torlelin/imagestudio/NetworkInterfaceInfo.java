package com.torlelin.imagestudio;

/**
 * One network interface of this host: its hardware address and its first IPv4 address.
 */
public final class NetworkInterfaceInfo {

    private final String mac;
    private final String ip;

    public NetworkInterfaceInfo(String mac, String ip) {
        this.mac = mac;
        this.ip = ip;
    }

    public String getMac() {
        return mac;
    }

    public String getIp() {
        return ip;
    }
}
