/*
 * Checks FuncsStaple's static helpers rule by rule: strict parsing with defaults, string and
 * collection helpers, getOrPut on a stored null, stack locations, and closeQuietly.
 */
package com.torlelin.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class FuncsStapleTest {

  @Test
  void parsesStrictly() {
    assertTrue(FuncsStaple.parseBoolean("TRUE", false));
    // An empty string counts as missing and yields the default, while "yes" is rejected rather
    // than read as false.
    assertTrue(FuncsStaple.parseBoolean("", true));
    assertThrows(RuntimeException.class, () -> FuncsStaple.parseBoolean("yes", false));
    assertEquals(7, FuncsStaple.parseInt(null, 7));
    // Input is not trimmed, so the leading space makes " 5" invalid instead of 5.
    assertThrows(RuntimeException.class, () -> FuncsStaple.parseInt(" 5", 0));
  }

  @Test
  void stringAndCollectionRules() {
    // The split happens at the first separator; without one, the whole input comes back.
    assertEquals("b=c", FuncsStaple.substringAfter("a=b=c", "="));
    assertEquals("abc", FuncsStaple.substringAfter("abc", "="));
    assertEquals("ab  ", FuncsStaple.padRight("ab", 4));
    // A null prefix is skipped, and the match ignores case.
    assertTrue(FuncsStaple.startsWithAnyIgnoreCase("Hello", null, "he"));
    assertEquals("x", FuncsStaple.getSingle(Collections.singleton("x")));
    assertThrows(IllegalArgumentException.class, () -> FuncsStaple.getSingle(Arrays.asList(1, 2)));
    // Comparison is by identity, so equal text in a distinct String object does not count as the
    // same.
    assertFalse(FuncsStaple.containsSame(new String("a"), "a"));
  }

  @Test
  void storedNullIsSuppliedAgain() {
    final Map<String, String> map = new HashMap<>();
    map.put("k", null);
    // A key mapped to null is treated as absent, so the supplier runs and its value is stored; the
    // second call then gets "v" and never uses "w".
    assertEquals("v", FuncsStaple.getOrPut(map, "k", () -> "v"));
    assertEquals("v", FuncsStaple.getOrPut(map, "k", () -> "w"));
  }

  @Test
  void stackLocationsStartAtTheCaller() {
    // Index 0 is the test method itself, formatted as the class name, a dot, then the method name
    // with ().
    assertTrue(FuncsStaple.getStackLocations(0, 1).get(0).startsWith(FuncsStapleTest.class.getName() + ".stackLocationsStartAtTheCaller()"));
  }

  @Test
  void closeQuietlySwallowsFailures() {
    // The IOException from close is swallowed and the call returns null.
    assertNull(FuncsStaple.closeQuietly(() -> {
      throw new IOException("boom");
    }, com.torlelin.logging.Logger.getLogger(FuncsStapleTest.class)));
  }
}
