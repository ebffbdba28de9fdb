/*
 * Checks that PortFinder moves off a port already bound to a free one, and that it finds runs of
 * consecutive free ports.
 */
package com.torlelin.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.net.ServerSocket;

import org.junit.jupiter.api.Test;

class PortFinderTest {

  @Test
  void takenPortFallsBackToAFreeOne() throws Exception {
    // Port 0 makes the system pick a free port to occupy; try-with-resources closes both sockets.
    try (ServerSocket taken = new ServerSocket(0);
        ServerSocket found = PortFinder.findFreeSocket(taken.getLocalPort())) {
      assertNotEquals(taken.getLocalPort(), found.getLocalPort());
    }
  }

  @Test
  void findsConsecutivePorts() throws Exception {
    final int[] ports = PortFinder.findFreePorts(0, 3);
    assertEquals(ports[0] + 1, ports[1]);
    assertEquals(ports[0] + 2, ports[2]);
    // They were closed again, so they can be bound.
    new ServerSocket(ports[2]).close();
    // Asking for zero ports yields an empty array.
    assertEquals(0, PortFinder.findFreePorts(0, 0).length);
  }
}
