package com.torlelin.image.agent.qtpaddin;

import com.torlelin.image.agent.qtpaddin.xmlgen.Type.VariantType;

/**
 * A property a testable class knows: its type, and whether it belongs to the object's description.
 */
public class AbstractTestableObjectPropertyMeta {

	public final String name;
	public final VariantType type;
	public final boolean forDescription;

	public AbstractTestableObjectPropertyMeta(String name, VariantType type, boolean forDescription) {
		this.name = name;
		this.type = type;
		this.forDescription = forDescription;
	}
}
