package com.torlelin.image.agent.qtpaddin.web;

import com.torlelin.image.agent.qtpaddin.AbstractTestableObject;
import com.torlelin.image.agent.qtpaddin.AbstractTestableObjectProperty;
import com.torlelin.image.agent.qtpaddin.ITestable;
import com.torlelin.image.agent.qtpaddin.ObjectID;

import java.util.Collection;
import java.util.UUID;

/**
 * A web element. Its element type is its web class, the micclass of its description, which also
 * selects its property metadata in the web environment.
 */
public class MWebProxy extends AbstractTestableObject {

	private final ITestable parent;

	public MWebProxy(ITestable parent, String displayName,
			Collection<AbstractTestableObjectProperty> descriptionProps,
			Collection<AbstractTestableObjectProperty> runtimeProps) {
		super(displayName, descriptionProps, runtimeProps);
		this.parent = parent;
	}

	/** Read by the base constructor, so it rests on micclass, which is set before the properties. */
	@Override
	public String getElementType() {
		return micclass;
	}

	@Override
	public ITestable getParent() {
		return parent;
	}

	@Override
	protected ObjectID generateObjectID() {
		return new ObjectID(UUID.randomUUID().toString());
	}
}
