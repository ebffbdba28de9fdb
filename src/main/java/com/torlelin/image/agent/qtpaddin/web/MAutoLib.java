package com.torlelin.image.agent.qtpaddin.web;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

/**
 * The web automation library's environment.
 */
public final class MAutoLib {

	private MAutoLib() {
	}

	/**
	 * The web classes from web_environment.json, each with "name" and "properties" (property name
	 * to its "type" and "for_description").
	 */
	public static List<Map<String, Object>> getWebEnvironment() {
		try (Reader r = new InputStreamReader(MAutoLib.class.getResourceAsStream("web_environment.json"), StandardCharsets.UTF_8)) {
			return new Gson().fromJson(r, new TypeToken<List<Map<String, Object>>>() {}.getType());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
