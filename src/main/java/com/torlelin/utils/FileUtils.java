/*
 * Tells whether a path is a URL of any protocol but file.
 */
package com.torlelin.utils;

import java.net.MalformedURLException;
import java.net.URL;

public final class FileUtils {

  private FileUtils() {
  }

  public static boolean isUrl(final String path) {
    if (path == null) {
      return false;
    }
    try {
      final String protocol = new URL(path).getProtocol();
      return !"file".equalsIgnoreCase(protocol);
    } catch (final MalformedURLException e) {
      // Paths with no protocol, such as "/tmp/a", or an unknown one, such as "C:\a", land here and
      // give false.
      return false;
    }
  }
}
