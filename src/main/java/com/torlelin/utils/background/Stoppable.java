/*
 * Contract for a task that can be asked to stop and polled for running.
 */
package com.torlelin.utils.background;

public interface Stoppable {

	public abstract void requestStop();
	
	public abstract boolean isRunning(); 

}
