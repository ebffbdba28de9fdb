/*
 * JAXB binding for an Element node of an application description. It holds Property children, one
 * nested Element, and name, type and index attributes, all read and written directly through the
 * fields.
 */
package com.torlelin.image.agent.qtpaddin.appDescription;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * An object in an application description: its properties and the one element it contains.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "property", "element" })
@XmlRootElement(name = "Element")
public class Element {

	// Property children are written before the nested Element, following propOrder.
	@XmlElement(name = "Property")
	protected List<Property> property;
	// A single nested element, so descriptions form a chain from parent to child rather than a
	// tree.
	@XmlElement(name = "Element")
	protected Element element;
	@XmlAttribute(name = "name")
	protected String name;
	@XmlAttribute(name = "type")
	protected String type;
	@XmlAttribute(name = "index")
	protected String index;

	// Creates the list on first call, so callers add properties through the returned list, as
	// there is no setter.
	public List<Property> getProperty() {
		if (property == null)
			property = new ArrayList<Property>();
		return property;
	}

	public void setElement(Element element) {
		this.element = element;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setIndex(String index) {
		this.index = index;
	}

	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "")
	public static class Property {

		@XmlAttribute(name = "name")
		protected String name;
		@XmlAttribute(name = "value")
		protected String value;
		/**
		 * A Boolean rather than a boolean, so a regExp left null is left out of the XML.
		 */
		@XmlAttribute(name = "regExp")
		protected Boolean regExp;

		public void setName(String name) {
			this.name = name;
		}

		public void setValue(String value) {
			this.value = value;
		}

		public void setRegExp(Boolean regExp) {
			this.regExp = regExp;
		}
	}
}
