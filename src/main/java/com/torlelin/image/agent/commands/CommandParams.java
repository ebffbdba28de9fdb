package com.torlelin.image.agent.commands;

import java.util.HashMap;
import java.util.Map;

/**
 * Named parameters of an agent command.
 */
public class CommandParams {

	private final Map<String, Object> params;

	public CommandParams(Map<String, ?> params) {
		this.params = new HashMap<>(params);
	}

	/**
	 * A Boolean value; null when the key is absent.
	 */
	public Boolean getBoolean(String key) {
		return (Boolean) params.get(key);
	}
}
