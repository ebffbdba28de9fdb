// Stand-in for the padlock licence library's LicenseStatus (the library is not served).
package net.padlocksoftware.license;

/**
 * The status of a licence; the licence interfaces only name the type.
 */
public class LicenseStatus {
}
