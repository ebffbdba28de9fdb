/*
 * Fills user texts from the "messages" bundle, which is loaded once when the class initialises,
 * with MessageFormat arguments.
 */
package com.torlelin.utils;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * User-facing texts from the messages bundle; a missing key gives !key!.
 */
public final class Messages {

  private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("messages");

  private Messages() {
  }

  public static String getString(final String key, final Object... args) {
    try {
      final String text = BUNDLE.getString(key);
      // With no arguments the text is returned raw, so quotes and braces stay as written; with
      // any, "Hi {0}" and "x" give "Hi x".
      return args.length == 0 ? text : MessageFormat.format(text, args);
    } catch (final MissingResourceException e) {
      return '!' + key + '!';
    }
  }
}
