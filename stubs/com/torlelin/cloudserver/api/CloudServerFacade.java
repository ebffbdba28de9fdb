// Stand-in for the cloud server's client API (a server that commands other machines, not had here).
package com.torlelin.cloudserver.api;

/**
 * A client of one cloud server; with no server here every request is refused.
 */
public final class CloudServerFacade {

    private final String host;
    private final int port;

    CloudServerFacade(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public String getVersion() {
        throw new UnsupportedOperationException("No cloud server stands behind " + host + ":" + port
                + ": the client API is a stand-in");
    }
}
