// Stand-in for the cloud server's client API (a server that commands other machines, not had here).
package com.torlelin.cloudserver.api;

/**
 * The licence details that the cloud server hands out; the licence interfaces only name the type.
 */
public class CloudServerLicenseInfo {
}
