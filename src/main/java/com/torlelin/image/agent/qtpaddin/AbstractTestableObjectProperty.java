/*
 * A named property value whose type comes from class or web-class metadata, with a name-based
 * fallback; `getValue` converts the raw value to that type on every call. A stored name is
 * lowercased with spaces as underscores, and "o_index" becomes "index". `getName` also strips an
 * `android_`, `wp_`, `ios_` or `bb_` prefix, which `getDeviceType` maps to a platform. The class
 * constructor parses at once, so a mismatched value fails when the property is built, while the
 * web constructor defers parsing.
 */
package com.torlelin.image.agent.qtpaddin;

import com.torlelin.device.DeviceType;
import com.torlelin.image.agent.InternalException;
import com.torlelin.image.agent.qtpaddin.xmlgen.Type.VariantType;

import java.util.Map;

public class AbstractTestableObjectProperty {

	protected static final long serialVersionUID = 7853139141305824128L;

	private boolean regex = false;
	private final Class<? extends AbstractTestableObject> clazz;
	private final String name;
	private final Object value;
	/**
	 * Set only by the web constructor; a null `clazz` then selects the web metadata table.
	 */
	String webClazzName;

	public AbstractTestableObjectProperty(String name, Object value, Class<? extends AbstractTestableObject> clazz) {
		if(name.equals("o_index"))
			this.name = "index";
		else
			this.name = name.replace(" ", "_").toLowerCase();
		
		this.value = value;
		this.clazz = clazz;
		// Parsed eagerly so a value that does not fit its type fails at construction.
		getValue();
	}

	public AbstractTestableObjectProperty(String name, Object value, String webClazzName) {
		this.webClazzName = webClazzName;
		this.value = value;
		this.clazz = null;
		if(name.equals("o_index"))
			this.name = "index";
		else
			this.name = name.replace(" ", "_").toLowerCase();
	}

	public boolean isRegex() {
		// These names are never treated as regular expressions, whatever `setRegex` stored.
		if(	name.equals("html_tag") ||
			name.equals("html_id") ||
			name.equals("css") ||
			name.equals("xpath") ||
			name.equals("o_index") ||
			name.equals("index") ||
			name.equals("href"))
			
			return false;
		
		return this.regex;
	}

	public void setRegex(boolean regex) {
		this.regex = regex;
	}

	public DeviceType getDeviceType() {
		// This reads the stored name, which keeps its prefix, unlike `getName`.
		if (name.startsWith("android_"))
			return DeviceType.ANDROID;
		else if (name.startsWith("wp_"))
			return DeviceType.WP8;
		else if (name.startsWith("ios_"))
			return DeviceType.IOS_APP;
		else if (name.startsWith("bb_"))
			return DeviceType.BB;
		else
			return DeviceType.UNKNOWN;
	}

	public VariantType getType() {

		// The prefix-stripped name is used, so `android_text` is looked up as `text`; if the web
		// class is unknown or the metadata has no entry, the fixed fallback by name below applies.
		String name = getName().toLowerCase();
		VariantType res = null;
		Map<String, AbstractTestableObjectPropertyMeta> propsMeta = null;
		if(clazz == null)
			try {
				propsMeta = AbstractTestableObject.getPropsMeta(webClazzName);
			} catch (Exception e) {
				AbstractTestableObject.log.error("No PropertyMeta found for web class " + webClazzName, e);
			}
		else
			propsMeta = AbstractTestableObject.getPropsMeta(clazz);
		
		AbstractTestableObjectPropertyMeta pm = propsMeta == null? null : propsMeta.get(name);
		if(pm != null) {
			res = pm.type;
		}
		
		if(res == null) {
			switch(name) {
				case "height" :
				case "width"  :
				case "index"  :
				case "o_index": 
				case "dev_x" : 
				case "dev_y" : 
				case "dev_width" : 
				case "dev_height" : 
				case "abs_width" :
				case "abs_height" :
				case "abs_x" : 
				case "abs_y" : return VariantType.Integer;
				case "visible" :
				case "checked" :
				case "disabled" :
				case "enabled" :
				case "in_viewport" : 
				case "has_dimension" : 
				case "on_screen" : return VariantType.Boolean;
				case "predicate" : return VariantType.Function;
				default: return VariantType.String;
			}
		}
		
		return res;
	}

	public String getName() { 
		String name = this.name.toLowerCase().replace(" ", "_"); 
		if(name.startsWith("android_"))
			name = name.substring("android_".length());
		else if (name.startsWith("wp_"))
			name = name.substring("wp_".length());
		else if (name.startsWith("ios_"))
			name = name.substring("ios_".length());
		else if (name.startsWith("bb_"))
			name = name.substring("bb_".length());
		return name;
	}

	public String toString() {
		return "[" + name + ", " + value + "]";
	}

	public Object getValue() {
		try {
			if(value == null)
				return null;
			switch(getType()) {
			case Boolean : 
				// Only "0", 0, false and "false" in any letter case give false; any other value,
				// such as "no", gives true.
				return !(value.equals("0") || value.equals(0) || value.equals(false) || "false".equalsIgnoreCase(value.toString()));
			// Integers are parsed through Double, so "12.7" becomes 12, and an empty index becomes
			// 0.
			case Integer : return (getName().equals("index") && "".equals(value))?0:Double.valueOf(value.toString()).intValue();
			case Decimal : return Double.valueOf(value.toString()).doubleValue();
			case Function : return value.toString();
			case String : return value.toString();
			default: return value;
			}
		} catch(Exception e) {
			// Any conversion failure is reported with the property's name, value and resolved
			// type.
			throw new InternalException(e, "Could not parse value. Property name: '" + name + "'. Property value: '" + value + "'. Property type: '" + getType() + "'.", InternalException.INTERNAL_ERROR );
		}
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((clazz == null) ? 0 : clazz.getName().hashCode());
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result + (regex ? 1231 : 1237);
		result = prime * result + ((value == null) ? 0 : value.hashCode());
		result = prime * result + ((webClazzName == null) ? 0 : webClazzName.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		AbstractTestableObjectProperty other = (AbstractTestableObjectProperty) obj;
		if (clazz == null) {
			if (other.clazz != null)
				return false;
		} else if (!clazz.equals(other.clazz))
			return false;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		if (regex != other.regex)
			return false;
		if (value == null) {
			if (other.value != null)
				return false;
		} else if (!value.equals(other.value))
			return false;
		if (webClazzName == null) {
			if (other.webClazzName != null)
				return false;
		} else if (!webClazzName.equals(other.webClazzName))
			return false;
		return true;
	}

}
