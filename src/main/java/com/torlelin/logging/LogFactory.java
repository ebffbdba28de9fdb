/*
 * Hands out log4j's logger named after the given class.
 */
package com.torlelin.logging;

public final class LogFactory {

  private LogFactory() {
  }

  public static org.apache.log4j.Logger getLogger(final Class<?> clazz) {
    return org.apache.log4j.Logger.getLogger(clazz);
  }
}
