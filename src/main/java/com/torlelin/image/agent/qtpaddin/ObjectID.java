package com.torlelin.image.agent.qtpaddin;

/**
 * Identifies a stored testable object.
 */
public class ObjectID {

	private final String id;

	public ObjectID(String id) {
		this.id = id;
	}

	public String stringify() {
		return id;
	}
}
