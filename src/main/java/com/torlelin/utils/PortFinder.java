/*
 * Finds vacant local ports by binding ServerSockets. findFreeSocket tries a requested port and
 * falls back to ports chosen by the OS. findFreePorts has findConsecutiveSockets bind a run of
 * adjacent ports, then reads their numbers and closes every socket before returning. All binding
 * goes through the synchronized tryBind, which returns null when a bind fails.
 */
package com.torlelin.utils;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.LinkedList;
import java.util.List;

public abstract class PortFinder {

  private static final Lazy<com.torlelin.logging.Logger> LOG = Lazy.of(() -> com.torlelin.logging
      .Logger.getLogger(PortFinder.class));

  public static ServerSocket findFreeSocket(final int port) {
    ServerSocket result = tryBind(port); // if port = 0 then the OS chooses the port

    if (result != null) {
      return result;
    }

    // A failed request for port 0 is not retried. For a fixed port, up to three OS-chosen ports
    // are tried.
    if (port > 0) {
      // try to find any free port
      final int nAttempts = 3;
      for (int i = 0; i < nAttempts && result == null; ++i) {
        result = tryBind(0); // let OS choose a free port
      }
    }

    if (result == null) {
      LOG.get().error("Could not find a vacant local port");
    }

    return result;
  }

  public static int[] findFreePorts(final int firstPort, final int amount) {
    final ServerSocket[] sockets = findConsecutiveSockets(firstPort, amount);
    if (sockets == null) {
      return null;
    }

    final int[] result = new int[amount];
    for (int i = 0; i < amount; ++i) {
      result[i] = sockets[i].getLocalPort();
    }

    // The ports are handed back unbound, so the caller receives numbers rather than held sockets.
    for (final ServerSocket socket : sockets) {
      FuncsStaple.closeQuietly(socket, LOG.get());
    }

    return result;
  }

  private static synchronized ServerSocket tryBind(final int port) {
    try {
      return new ServerSocket(port);
    } catch (final IOException e) {
      if (port > 0) {
        LOG.get().debug(() -> "Port#" + port + " is occupied");
      }
      return null;
    }
  }

  private static ServerSocket[] findConsecutiveSockets(final int firstPort, final int amount) {
    final List<ServerSocket> socketsToClose = new LinkedList<>();
    final int attemptsForEachSocket = 1000;
    final int maxAttempts = attemptsForEachSocket * amount;
    final ServerSocket[] sockets = new ServerSocket[amount];

    if (amount == 0) {
      return sockets;
    }

    int i = 0;
    try {
      do {
        // Sockets from failed runs are closed only in finally, so the old anchor stays occupied
        // and each retry has to fall back to a new OS-chosen port. Example: amount 3, anchor 5000,
        // 5001 bound, 5002 busy. Then 5001 and 5000 are queued, i drops to 0, and the loop
        // retries.
        sockets[0] = findFreeSocket(firstPort);
        if (sockets[0] == null) {
          return null;
        }

        for (i = 1; i < amount; ++i) {
          sockets[i] = tryBind(sockets[i - 1].getLocalPort() + 1);
          if (sockets[i] == null) {
            while (i > 0) {
              --i;
              socketsToClose.add(sockets[i]);
            }
            break;
          }
        }
      } while (i < amount && socketsToClose.size() < maxAttempts);
    } finally {
      socketsToClose.forEach(socket -> FuncsStaple.closeQuietly(socket, LOG.get()));
    }

    if (i == amount) {
      return sockets;
    }

    LOG.get().error(
        "There were too many attempts to find " + amount +
            " sequent vacant local ports. Aborting!");
    return null;
  }
}
