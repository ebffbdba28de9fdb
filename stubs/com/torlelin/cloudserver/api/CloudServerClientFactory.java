// Stand-in for the cloud server's client API (a server that commands other machines, not had here).
package com.torlelin.cloudserver.api;

/**
 * Builds clients of the cloud server.
 */
public final class CloudServerClientFactory {

    private CloudServerClientFactory() {
    }

    public static CloudServerFacade create(String host, int port, int connectTimeout, int readTimeout, boolean secure) {
        return new CloudServerFacade(host, port);
    }

    /**
     * Nothing keeps the credentials: with no server here no request is ever sent.
     */
    public static void setCredentials(String user, String password, String project, boolean ldap) {
    }
}
