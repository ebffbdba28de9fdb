package com.torlelin.image.agent.qtpaddin;

import com.torlelin.image.ControllerInterface;

/**
 * The controller that runs testable-object commands.
 */
public interface QtpAddinControllerInterface extends ControllerInterface {

	/** Called before each command runs. */
	void initCommandParams();
}
