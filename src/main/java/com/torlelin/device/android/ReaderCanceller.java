package com.torlelin.device.android;

import java.util.concurrent.Future;

/**
 * Ends a reply read that outlived its wait. A blocked socket read ignores interrupts, so the
 * client's socket is closed, and a late reply can't be taken for the next command's.
 */
class ReaderCanceller implements Runnable {
	private final SocketCommandClient client;
	private final Future<?> future;

	ReaderCanceller(SocketCommandClient client, Future<?> future) {
		this.client = client;
		this.future = future;
	}

	@Override
	public void run() {
		SocketCommandClient._log.warn("No reply from " + client.address + ", closing the connection");
		future.cancel(true);
		client.close();
	}
}
