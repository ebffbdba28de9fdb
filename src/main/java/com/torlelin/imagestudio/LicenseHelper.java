package com.torlelin.imagestudio;

import com.torlelin.logging.LogFactory;
import org.apache.log4j.Logger;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.file.DirectoryStream;
import java.nio.file.FileStore;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Reads the details of this host that a licence is registered to.
 */
public final class LicenseHelper {

    private static final Logger _log = LogFactory.getLogger(LicenseHelper.class);

    private LicenseHelper() {
    }

    public static LicenseDetails getLicenseDetails() {
        return new LicenseDetails(readNetworkInterfaces(), readDomain(), System.getProperty("user.name"), readDiskId());
    }

    /**
     * The interfaces that have a hardware address, the MAC written as AA-BB-CC-DD-EE-FF.
     */
    private static List<NetworkInterfaceInfo> readNetworkInterfaces() {
        List<NetworkInterfaceInfo> result = new ArrayList<>();
        try {
            for (NetworkInterface nic : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] hardware = nic.getHardwareAddress();
                if (hardware == null || hardware.length == 0) {
                    continue;
                }
                StringBuilder mac = new StringBuilder();
                for (byte b : hardware) {
                    mac.append(mac.length() == 0 ? "" : "-").append(String.format("%02X", b));
                }
                String ip = null;
                for (InetAddress address : Collections.list(nic.getInetAddresses())) {
                    if (address instanceof Inet4Address) {
                        ip = address.getHostAddress();
                        break;
                    }
                }
                result.add(new NetworkInterfaceInfo(mac.toString(), ip));
            }
        } catch (IOException e) {
            _log.warn("Licensing: cannot read the network interfaces", e);
        }
        return result;
    }

    /**
     * The Windows domain, else the DNS domain of this host's name; null when it has none.
     */
    private static String readDomain() {
        String domain = System.getenv("USERDOMAIN");
        if (domain != null) {
            return domain;
        }
        try {
            String host = InetAddress.getLocalHost().getCanonicalHostName();
            int dot = host.indexOf('.');
            return dot > 0 && !Character.isDigit(host.charAt(0)) ? host.substring(dot + 1) : null;
        } catch (IOException e) {
            _log.warn("Licensing: cannot read the host name", e);
            return null;
        }
    }

    /**
     * The serial number of the volume of the first root (Windows), else the UUID of the file
     * system it is on as /dev/disk/by-uuid lists it; null when neither is found.
     */
    private static String readDiskId() {
        try {
            FileStore store = Files.getFileStore(FileSystems.getDefault().getRootDirectories().iterator().next());
            try {
                return String.format("%08X", store.getAttribute("volume:vsn"));
            } catch (UnsupportedOperationException e) {
                // not Windows: look the device up by its file system's UUID
            }
            Path byUuid = Path.of("/dev/disk/by-uuid");
            Path device = Path.of(store.name());
            if (Files.isDirectory(byUuid) && Files.exists(device)) {
                try (DirectoryStream<Path> links = Files.newDirectoryStream(byUuid)) {
                    for (Path link : links) {
                        if (Files.isSameFile(link, device)) {
                            return link.getFileName().toString();
                        }
                    }
                }
            }
        } catch (IOException e) {
            _log.warn("Licensing: cannot read the disk id", e);
        }
        return null;
    }
}
