/*
 * Checks MWebProxy, a testable object whose element type is its micclass. Also checks the property
 * metadata that web classes share, including abs_ geometry properties, which stay out of
 * descriptions.
 */
package com.torlelin.image.agent.qtpaddin.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torlelin.image.agent.qtpaddin.AbstractTestableObject;
import com.torlelin.image.agent.qtpaddin.AbstractTestableObjectProperty;
import com.torlelin.image.agent.qtpaddin.AbstractTestableObjectPropertyMeta;
import com.torlelin.image.agent.qtpaddin.xmlgen.Type.VariantType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class MWebProxyTest {

	/**
	 * Properties are built for the web class named by the string, not for a Java class.
	 */
	private static AbstractTestableObjectProperty prop(String name, Object value) {
		return new AbstractTestableObjectProperty(name, value, "Link");
	}

	@Test
	void webObjectIsTypedByItsWebClass() {
		MWebProxy link = new MWebProxy(null, "Home", List.of(prop("micclass", "Link"), prop("href", "/home"),
				prop("o_index", "2"), prop("checked", "1")), null);
		assertEquals("Link", link.getElementType());
		// Index is read from o_index and parsed to 2, while checked given as 1 comes back empty
		// for a Link.
		assertEquals(List.of("/home", 2, ""), link.getProperties(new String[] { "href", "index", "checked" }));
		String xml = link.learnChildObjects("", new ArrayList<>());
		assertTrue(xml.startsWith("<Element name=\"Home\" type=\"Link\" index=\"0\">"), xml);
		assertTrue(xml.contains("<Property name=\"href\" value=\"/home\"/>"), xml);
		assertFalse(xml.contains("abs_x"), xml);
	}

	@Test
	void webClassesGainTheGeometryProperties() {
		Map<String, AbstractTestableObjectPropertyMeta> meta = AbstractTestableObject.getPropsMeta("WebCheckBox");
		assertEquals(VariantType.Boolean, meta.get("checked").type);
		assertTrue(meta.get("xpath").forDescription);
		assertEquals(VariantType.Integer, meta.get("abs_width").type);
		assertFalse(meta.get("abs_width").forDescription);
		// Even a class with no metadata of its own parses abs_width to an integer.
		assertEquals(12, new AbstractTestableObjectProperty("abs_width", "12", "NoSuchClass").getValue());
	}
}
