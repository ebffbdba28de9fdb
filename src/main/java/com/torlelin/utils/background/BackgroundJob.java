package com.torlelin.utils.background;

/**
 * A unit of work run by the BackgroundExecutor's pools.
 */
public interface BackgroundJob extends Runnable {

}
