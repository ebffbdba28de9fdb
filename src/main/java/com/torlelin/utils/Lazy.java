package com.torlelin.utils;

import java.util.function.Supplier;

/**
 * Computes its value on the first get() and returns the same value afterwards.
 */
public final class Lazy<T> implements Supplier<T> {

  private Supplier<T> supplier;
  private T value;

  private Lazy(final Supplier<T> supplier) {
    this.supplier = supplier;
  }

  public static <T> Lazy<T> of(final Supplier<T> supplier) {
    return new Lazy<>(supplier);
  }

  @Override
  public synchronized T get() {
    if (supplier != null) {
      value = supplier.get();
      supplier = null;
    }
    return value;
  }
}
