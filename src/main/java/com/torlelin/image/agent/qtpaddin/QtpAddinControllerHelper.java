package com.torlelin.image.agent.qtpaddin;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * The controller commands run with: keeps the IDs of stored testable objects and builds the
 * result map of a failed command.
 */
public class QtpAddinControllerHelper implements QtpAddinControllerInterface {

	static Logger log = Logger.getLogger(QtpAddinControllerHelper.class);
	private static final QtpAddinControllerHelper INSTANCE = new QtpAddinControllerHelper();
	private final Map<ITestable, ObjectID> storedIDs = new HashMap<ITestable, ObjectID>();

	public static QtpAddinControllerHelper getInstance() {
		return INSTANCE;
	}

	/** The helper keeps no parameters between commands, so there is nothing to reset. */
	@Override
	public void initCommandParams() {
	}

	/** An object equal to one already stored keeps the ID it was stored under. */
	public synchronized ObjectID storeTestable(ObjectID id, ITestable testable) {
		ObjectID stored = storedIDs.putIfAbsent(testable, id);
		return stored != null ? stored : id;
	}

	public static Map<String, Object> buildErrorMessageMap(Throwable t) {
		log.error("Command failed", t);
		return buildErrorMessageMap(t.getMessage() != null ? t.getMessage() : t.toString());
	}

	/** status "false", with the message as the returned value. */
	public static Map<String, Object> buildErrorMessageMap(String message) {
		Map<String, Object> result = new HashMap<String, Object>();
		result.put("status", "false");
		result.put("erroMessage", message);
		result.put("retKey", "erroMessage");
		return result;
	}
}
