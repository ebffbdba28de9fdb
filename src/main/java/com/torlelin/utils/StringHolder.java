package com.torlelin.utils;

/**
 * A text handed between threads; toString gives the held text, null included.
 */
public class StringHolder {

  private volatile String value;

  public void set(final String value) {
    this.value = value;
  }

  @Override
  public String toString() {
    return value;
  }
}
