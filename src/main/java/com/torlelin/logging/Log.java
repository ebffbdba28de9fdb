/*
 * Logging contract: debug messages built by a supplier, with a throwable.
 */
package com.torlelin.logging;

import java.util.function.Supplier;

public interface Log {

  void debug(Supplier<String> message, Throwable t);
}
