package com.torlelin.utils;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * One-shot wait: waitFor returns when resume() was called, before or during the wait, or when the
 * time is up.
 */
public class Waiter {

  private final CountDownLatch latch = new CountDownLatch(1);

  public void waitFor(final long millis) throws InterruptedException {
    latch.await(millis, TimeUnit.MILLISECONDS);
  }

  public void resume() {
    latch.countDown();
  }
}
