package com.torlelin.utils;

public final class ThreadUtils {

  private ThreadUtils() {
  }

  /**
   * Sleeps; an interrupt ends the sleep early and stays set on the thread.
   */
  public static void sleep(final long millis) {
    try {
      Thread.sleep(millis);
    } catch (final InterruptedException e) {
      Thread.currentThread().interrupt();
    }
  }
}
