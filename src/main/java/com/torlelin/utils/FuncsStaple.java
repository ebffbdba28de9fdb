/*
 * Static helpers for null defaults, string matching and padding, lenient parsing, quiet closing,
 * conditional execution, map caching and stack locations. The methods are independent of one
 * another and keep no state. The string matchers that check for it treat a null or empty subject
 * as no match.
 */
package com.torlelin.utils;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Supplier;
import java.util.stream.Stream;

import org.apache.commons.lang.StringUtils;

public final class FuncsStaple {

  public static <T> T defaultIfNull(final T value, final T defaultValue) {
    return value == null ? defaultValue : value;
  }

  /**
   * The supplier is called only when value is null, so a costly default is built only when needed.
   */
  public static <T> T getOrSupply(final T value, final Supplier<T> defaultValue) {
    return value == null ? defaultValue.get() : value;
  }

  /**
   * Splits at the first occurrence, so substringAfter("a=b=c", "=") gives "b=c". When the
   * separator is absent, the whole string comes back.
   */
  public static String substringAfter(final String str, final String separator) {
    final int sepIndex = str.indexOf(separator);
    return sepIndex == -1 ? str : str.substring(sepIndex + separator.length());
  }

  /**
   * Builds a format such as "%1$-5s" from n, so padRight("ab", 5) yields "ab" followed by three
   * spaces. A string already n characters long or longer is returned unchanged.
   */
  public static String padRight(final String s, final int n) {
    return String.format("%1$-" + n + "s", s);
  }

  /**
   * Right-aligns: padLeft("ab", 5) yields three spaces followed by "ab".
   */
  public static String padLeft(final String s, final int n) {
    return String.format("%1$" + n + "s", s);
  }

  /**
   * Any Throwable from close is swallowed and logged at debug only when a log is given. The result
   * is always null, so a caller can write field = closeQuietly(field, log).
   */
  public static <T extends Closeable> T closeQuietly(final T closeable, final com.torlelin.logging.Log log) {
    if (closeable != null) {
      try {
        closeable.close();
      } catch (final Throwable e) {
        if (log != null) {
          log.debug(() -> "Failed to close a resource " + closeable, e);
        }
      }
    }
    return null;
  }

  public static boolean equalsAnyOf(final String value, final boolean ignoreCase, final String... alts) {
    final Stream<String> stream = Arrays.stream(alts);
    if (ignoreCase) {
      return stream.anyMatch(alt -> alt.equalsIgnoreCase(value));
    } else {
      return stream.anyMatch(alt -> alt.equals(value));
    }
  }

  public static <T1, T2> boolean objectsEqual(final T1 val1, final T2 val2) {
    // The identity test covers two nulls. Otherwise both values must be non-null, and val1.equals
    // decides.
    return (val1 == val2) || (val1 != null && val2 != null && val1.equals(val2));
  }

  public static boolean startsWithAny(final String s, final String... prefixes) {
    return StringUtils.startsWithAny(s, prefixes);
  }

  public static boolean startsWithAnyIgnoreCase(final String s, final String... prefixes) {
    if (StringUtils.isEmpty(s)) {
      return false;
    }
    // The subject is lowered once here. toLowerStream lowers the prefixes and drops any null ones.
    final String lowerCase = s.toLowerCase();
    return toLowerStream(Arrays.stream(prefixes)).anyMatch(lowerCase::startsWith);
  }

  public static boolean containsAny(final String s, final boolean ignoreCase, final String... alts) {
    if (StringUtils.isEmpty(s)) {
      return false;
    }
    final String str = ignoreCase ? s.toLowerCase() : s;
    final Stream<String> stream = Arrays.stream(alts);
    // Null alternatives are filtered out in both branches. With ignoreCase, both sides are lowered
    // before contains is applied.
    return (ignoreCase ? toLowerStream(stream) : stream.filter(Objects::nonNull)).anyMatch(str::contains);
  }

  private static Stream<String> toLowerStream(final Stream<String> alts) {
    return alts.filter(Objects::nonNull).map(String::toLowerCase);
  }

  /**
   * A null or empty value gives the default. Only "true" or "false", in any case, is accepted;
   * anything else throws RuntimeException.
   */
  public static boolean parseBoolean(final String value, final boolean defaultValue) {
    if (StringUtils.isEmpty(value)) {
      return defaultValue;
    }
    if ("true".equalsIgnoreCase(value)) {
      return true;
    }
    if ("false".equalsIgnoreCase(value)) {
      return false;
    }
    throw new RuntimeException("The string value '" + value + "' cannot be parsed as a Boolean value");
  }

  /**
   * A null or empty value gives the default. A malformed number is rethrown as RuntimeException,
   * with the NumberFormatException as its cause.
   */
  public static int parseInt(final String value, final int defaultValue) {
    if (StringUtils.isEmpty(value)) {
      return defaultValue;
    }
    try {
      return Integer.parseInt(value);
    } catch (final NumberFormatException e) {
      throw new RuntimeException("The string value '" + value + "' cannot be parsed as an Integer value", e);
    }
  }

  public static String defaultIfEmpty(final String value, final String defaultValue) {
    return (StringUtils.isEmpty(value) ? defaultValue : value);
  }

  /**
   * Runs a Runnable instance if the parameter is true.
   *
   * @return the value of canRun
   */
  public static boolean runIf(final boolean canRun, final Runnable command) {
    if (canRun) {
      command.run();
    }
    return canRun;
  }

  /**
   * Runs a Runnable instance unless the parameter is true.
   *
   * @return the value of canRun
   */
  public static boolean runUnless(final boolean canRun, final Runnable command) {
    if (!canRun) {
      command.run();
    }
    return canRun;
  }

  /**
   * A key mapped to null counts as absent, so the supplier runs again and its result is stored,
   * even when that result is null.
   */
  public static <K, V> V getOrPut(final Map<K, V> map, final K key, final Supplier<? extends V> value) {
    V currentValue = map.get(key);
    if (currentValue == null) {
      currentValue = value.get();
      map.put(key, currentValue);
    }
    return currentValue;
  }

  /**
   * Compares with == rather than equals, so an equal but distinct object does not match.
   */
  public static boolean containsSame(final Object target, final Object... items) {
    return Arrays.stream(items).anyMatch(item -> item == target);
  }

  public static List<String> getStackLocations(final int start, final int depth) {
    // Skips the frames of Thread.getStackTrace and of this method, so start 0 is the caller. For
    // example, start 0 and depth 3 read trace indices 2 to 4, clipped to the trace length.
    final int willIgnoreAtStart = 2;
    final List<String> results = new ArrayList<>(depth - start);
    try {
      final StackTraceElement[] trace = Thread.currentThread().getStackTrace();
      final int toIndex = Math.min(willIgnoreAtStart + depth, trace.length);
      for (int i = willIgnoreAtStart + start; i < toIndex; i++) {
        final StackTraceElement elem = trace[i];
        results.add(elem.getClassName() + '.' + elem.getMethodName() + "():" + elem.getLineNumber());
      }
      return results;
    } catch (final Exception e) {
      results.add("An exception occurred in FuncsStaple.getLocation(): " + e.getMessage());
      return results;
    }
  }

  /**
   * <p>Extracts the single element in the given collection.</p>
   *
   * @return an element of the collection.
   * @throws IllegalArgumentException iff the collection does not contain exactly one element.
   */
  public static <E> E getSingle(final Collection<E> collection) {
    // The size is checked first, so the findAny below always has an element to return.
    if (collection.size() != 1) {
      throw new IllegalArgumentException(collection.isEmpty()
          ? "The given collection is empty"
          : "The given collection contains more than one element");
    }

    return collection.stream().findAny().get();
  }

}
