/*
 * A sample testable object written the way a caller would write one. Its constructor gives each
 * Widget micclass, text and width properties, and its two annotated methods are the commands run
 * by name. Results come back as maps whose retKey entry names the key that holds the value.
 */
package com.torlelin.image.agent.qtpaddin;

import com.torlelin.image.ControllerInterface;
import com.torlelin.image.agent.qtpaddin.xmlgen.Type.VariantType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A testable class as a caller writes one. */
public class Widget extends AbstractTestableObject {

	/**
	 * Declares a type per property name: width is Integer and ratio Decimal, the types the
	 * property tests expect "3.7" and "0.25" to parse to.
	 */
	private static final Map<String, AbstractTestableObjectPropertyMeta> propertiesMeta = new HashMap<>();
	static {
		propertiesMeta.put("micclass", new AbstractTestableObjectPropertyMeta("micclass", VariantType.String, true));
		propertiesMeta.put("text", new AbstractTestableObjectPropertyMeta("text", VariantType.String, true));
		propertiesMeta.put("width", new AbstractTestableObjectPropertyMeta("width", VariantType.Integer, false));
		propertiesMeta.put("ratio", new AbstractTestableObjectPropertyMeta("ratio", VariantType.Decimal, false));
	}

	private final ITestable parent;

	public Widget(ITestable parent, String name, String text) {
		super(name, List.of(prop("micclass", "Widget"), prop("text", text), prop("width", "10")), null);
		this.parent = parent;
	}

	static AbstractTestableObjectProperty prop(String name, Object value) {
		return new AbstractTestableObjectProperty(name, value, Widget.class);
	}

	@AbstractTestableObjectFunctionMeta
	public Map<String, Object> type(ControllerInterface c, @AbstractTestableObjectArgMeta String text,
			@AbstractTestableObjectArgMeta(isMandatory = false, defaultValue = "2") Integer times) {
		Map<String, Object> res = new HashMap<>();
		// With the default times of 2, "ab" gives "abab"; retKey points callers at this entry.
		res.put("text", text.repeat(times));
		res.put("retKey", "text");
		return res;
	}

	@AbstractTestableObjectFunctionMeta
	public Map<String, Object> fail(ControllerInterface c, @AbstractTestableObjectArgMeta String how) {
		if (how.equals("throw"))
			throw new IllegalStateException("broken");
		Map<String, Object> res = new HashMap<>();
		// Any how other than "error" puts the text under retKey itself, so retKey names a key the
		// map lacks.
		res.put(how.equals("error") ? "erroMessage" : "retKey", "no such item");
		return res;
	}

	@Override
	public ITestable getParent() {
		return parent;
	}

	@Override
	protected ObjectID generateObjectID() {
		return new ObjectID(getDisplayName());
	}
}
