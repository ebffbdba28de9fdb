package com.torlelin.image.agent.qtpaddin.xmlgen;

/**
 * Types of the values testable objects carry.
 */
public class Type {

	public enum VariantType {
		String, Integer, Boolean, Decimal, Function;

		/** Matches the name case-insensitively; null for an unknown name. */
		public static VariantType getValueOf(java.lang.String name) {
			for (VariantType t : values())
				if (t.name().equalsIgnoreCase(name))
					return t;
			return null;
		}
	}
}
