/*
 * Creates daemon threads, which do not keep the JVM alive.
 */
package com.torlelin.utils;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Daemon threads named by the prefix and a running number.
 */
public class NamedThreadFactory implements ThreadFactory {

  private final String prefix;
  private final AtomicInteger count = new AtomicInteger();

  public NamedThreadFactory(final String prefix) {
    this.prefix = prefix;
  }

  @Override
  public Thread newThread(final Runnable r) {
    // Incremented before use, so prefix "w-" gives w-1, w-2 and on; the atomic counter keeps names
    // unique across threads.
    final Thread thread = new Thread(r, prefix + count.incrementAndGet());
    thread.setDaemon(true);
    return thread;
  }
}
