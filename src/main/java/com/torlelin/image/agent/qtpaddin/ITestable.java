package com.torlelin.image.agent.qtpaddin;

import java.util.List;

/**
 * An object in the application under test that commands run on and descriptions are built for.
 */
public interface ITestable {

	ObjectID getObjectID();

	String getDisplayName();

	String getElementType();

	List<Object> getProperties(String[] propertyNames);

	String buildDescription();

	Object run(String command, Object... params);

	List<ITestable> getChildren(String micclass);

	String learnChildObjects(String parentString, List<String> ids);

	/** The containing object, or null for the root. */
	ITestable getParent();
}
