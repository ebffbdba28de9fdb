// Stand-in for the cloud agent's client API (part of a server that commands other machines, not had here).
package com.torlelin.cloudagent.api;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Uploads one file to a cloud agent; with no agent here the upload fails after the file is checked.
 */
public final class UploadFileLogic {

    private final File file;
    private final String host;
    private final int port;

    public UploadFileLogic(File file, String host, int port, long timeout, boolean secure) {
        this.file = file;
        this.host = host;
        this.port = port;
    }

    public String upload() throws IOException {
        if (!file.isFile()) {
            throw new FileNotFoundException(file.getPath());
        }
        throw new IOException("No cloud agent stands behind " + host + ":" + port + ": the client API is a stand-in");
    }
}
