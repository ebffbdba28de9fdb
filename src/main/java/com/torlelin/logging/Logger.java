/*
 * Wraps a log4j logger from LogFactory; every getLogger call makes a new wrapper around log4j's
 * logger for that class.
 */
package com.torlelin.logging;

import java.util.function.Supplier;

/**
 * A Log that writes through log4j; messages given as suppliers are built only when enabled.
 */
public class Logger implements Log {

  private final org.apache.log4j.Logger logger;

  private Logger(final org.apache.log4j.Logger logger) {
    this.logger = logger;
  }

  public static Logger getLogger(final Class<?> clazz) {
    return new Logger(LogFactory.getLogger(clazz));
  }

  public void error(final String message) {
    logger.error(message);
  }

  public void debug(final Supplier<String> message) {
    // The level check keeps the supplier from running, so the message text is never built while
    // debug is off.
    if (logger.isDebugEnabled()) {
      logger.debug(message.get());
    }
  }

  @Override
  public void debug(final Supplier<String> message, final Throwable t) {
    if (logger.isDebugEnabled()) {
      // Same check as the single-argument debug, and the throwable is passed on with the message.
      logger.debug(message.get(), t);
    }
  }
}
