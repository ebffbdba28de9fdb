/*
 * Holds a testable UI object's description properties, checks them against per-class property
 * metadata, and dispatches named commands by reflection to annotated methods. Metadata comes from
 * a static `propertiesMeta` field, found by walking up the class hierarchy, or for `MWebProxy`
 * objects from a web environment table built on first use; both are cached in static maps.
 * `execute` finds the exposed method by its lowercase name, fills optional arguments from
 * annotation defaults and puts the controller first. It then completes the result map with
 * `status` and `retKey`, which `run` uses to pick the value it returns. `buildDescription` and
 * `learnChildObjects` turn the parent chain into nested JAXB `Element` XML.
 */
package com.torlelin.image.agent.qtpaddin;

import com.torlelin.image.ControllerInterface;
import com.torlelin.image.agent.InternalException;
import com.torlelin.image.agent.qtpaddin.appDescription.Element;
import com.torlelin.image.agent.qtpaddin.web.MAutoLib;
import com.torlelin.image.agent.qtpaddin.web.MWebProxy;
import com.torlelin.image.agent.qtpaddin.xmlgen.Type.VariantType;
import com.torlelin.utils.Messages;

import java.io.StringWriter;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.security.InvalidParameterException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;

import org.apache.commons.lang3.ClassUtils;
import org.apache.log4j.Logger;

public abstract class AbstractTestableObject implements ITestable {

	static Logger log = Logger.getLogger(AbstractTestableObject.class);
	protected int PROPERTIES_EXPIRE_TIME = 300000;
	/**
	 * Runtime values keyed by property name; the constructor fills it only when runtime properties
	 * are given, and description values only fill names the runtime values lack.
	 */
	protected final Map<String, Object> cachedRuntimeProperties = new HashMap<String, Object>();
	protected long cachedPropsTimeStamp = 0;
	protected String micclass;
	public final String displayName;
	private ObjectID objectID;
	
	/**
	 * `addProperties` must run before the runtime loop, because that loop reads
	 * `descriptionPropMap` through `getDescriptionProperties`; if several description properties
	 * are named micclass, the last one wins.
	 */
	public AbstractTestableObject(@Nullable final String displayName,
			final Collection<AbstractTestableObjectProperty> descriptionProps,
			final Collection<AbstractTestableObjectProperty> runtimeProps) {

		this.displayName = displayName;
		if(descriptionProps != null)
			for(AbstractTestableObjectProperty prop : descriptionProps)
				if(prop.getName().equals("micclass"))
					micclass = prop.getValue().toString();
		if(descriptionProps != null)
			addProperties(descriptionProps);

		cachedPropsTimeStamp = System.currentTimeMillis();

		if(runtimeProps != null) {
			for(AbstractTestableObjectProperty prop : runtimeProps) {
				cachedRuntimeProperties.put(prop.getName(), prop.getValue());
			}
			for(AbstractTestableObjectProperty prop : getDescriptionProperties()) {
				if(!cachedRuntimeProperties.containsKey(prop.getName())) {
					cachedRuntimeProperties.put(prop.getName(), prop.getValue());
				}
			}

		}
	}

	/**
	 * Only properties named in the class metadata are kept, keyed by `getName()`, so a device
	 * prefix is stripped (`android_text` is stored as `text`) and a later duplicate replaces an
	 * earlier one.
	 */
	private void addProperties(final Collection<AbstractTestableObjectProperty> props) {
		
		Map<String, AbstractTestableObjectPropertyMeta> propsMeta = new HashMap<>();
		// If the lookup throws an Exception, `propsMeta` stays empty and every property is dropped
		// with a warning; an `Error` from `getPropsMeta(Class)` is not caught here.
		try {
			propsMeta  = getPropsMeta(this);
		} catch (Exception e) {
			log.error("Failed to get propsMeta for " + this, e);
		}
		
		for(final AbstractTestableObjectProperty prop : props) {
			if(propsMeta.containsKey(prop.getName())) {
				// parsing the value fails early on values that do not match the property type
				prop.getValue();
				descriptionPropMap.put(prop.getName(), prop);
			} else {
				log.warn("Unknown property: " + prop);
			}
		}
	}

	@Override
	public final ObjectID getObjectID() {
		// The ID is generated once and then registered with the helper; whatever ID the helper
		// returns is the one cached and handed out afterwards.
		if(objectID==null) {
			objectID = generateObjectID();
			objectID = QtpAddinControllerHelper.getInstance().storeTestable(objectID, this);
		}
		return objectID;
	}
	
	protected abstract ObjectID generateObjectID();


	/**
	 * Base metadata declares only micclass; each subclass declares its own static field with this
	 * exact name, which `getPropsMeta(Class)` reads reflectively.
	 */
	private static final Map<String, AbstractTestableObjectPropertyMeta> propertiesMeta;
	private static final Map<Class<? extends AbstractTestableObject>, Map<String, AbstractTestableObjectPropertyMeta>> propsMapMeta;
	/**
	 * Web proxies are looked up by their element-type string, and every other object by its
	 * runtime class.
	 */
	public static Map<String, AbstractTestableObjectPropertyMeta> getPropsMeta(AbstractTestableObject t) {
		if(t instanceof MWebProxy)
			return getPropsMeta(((MWebProxy)t).getElementType());
		else 
			return getPropsMeta(t.getClass());
	}

	private static final Map<String, Map<String, AbstractTestableObjectPropertyMeta>> propsMapMetaWeb;
	private static boolean propsMapMetaWebInit;
	@SuppressWarnings("unchecked")
	public static Map<String, AbstractTestableObjectPropertyMeta> getPropsMeta(final String webClazzName) {
		// The table is built once, on the first call, for every web class; each class gets its
		// listed properties plus eight fixed Integer geometry properties (abs_ and dev_ x, y,
		// width, height) that are not for description and replace any listed entries of the same
		// name. An unknown class name returns null.
		if(!propsMapMetaWebInit) {
			for(Map<String, Object> clazz : MAutoLib.getWebEnvironment()) {
				String n = (String)clazz.get("name");
				Map<String, AbstractTestableObjectPropertyMeta> props = new HashMap<>();
				
				for(Map.Entry<String, Object> prop : ((Map<String, Object>)clazz.get("properties")).entrySet()) {
					Map<String, Object> propInfo = ((Map<String, Object>)prop.getValue());
					AbstractTestableObjectPropertyMeta pm = new AbstractTestableObjectPropertyMeta(prop.getKey(), 
							VariantType.getValueOf(propInfo.get("type").toString()), ((Boolean)propInfo.get("for_description")));
					props.put(prop.getKey(), pm);
				}
				
				
				props.put("abs_x", new AbstractTestableObjectPropertyMeta("abs_x", VariantType.Integer, false));
				props.put("abs_y", new AbstractTestableObjectPropertyMeta("abs_y", VariantType.Integer, false));
				props.put("abs_width", new AbstractTestableObjectPropertyMeta("abs_width", VariantType.Integer, false));
				props.put("abs_height", new AbstractTestableObjectPropertyMeta("abs_height", VariantType.Integer, false));
				props.put("dev_x", new AbstractTestableObjectPropertyMeta("dev_x", VariantType.Integer, false));
				props.put("dev_y", new AbstractTestableObjectPropertyMeta("dev_y", VariantType.Integer, false));
				props.put("dev_width", new AbstractTestableObjectPropertyMeta("dev_width", VariantType.Integer, false));
				props.put("dev_height", new AbstractTestableObjectPropertyMeta("dev_height", VariantType.Integer, false));
				
				propsMapMetaWeb.put(n, Collections.unmodifiableMap(props));
			}
			
			propsMapMetaWebInit = true;
		}
			
		return propsMapMetaWeb.get(webClazzName);
	}

	@SuppressWarnings("unchecked")
	public static Map<String, AbstractTestableObjectPropertyMeta> getPropsMeta(final Class<? extends AbstractTestableObject> clazz) {

		// `getDeclaredField` sees only fields declared on this exact class, so a class without its
		// own `propertiesMeta` recurses to its superclass. The result is cached under the
		// declaring class, and the recursion ends at this base class, which declares the field.
		if(propsMapMeta.containsKey(clazz))
			return propsMapMeta.get(clazz);

		try {
			Field field;
			field = clazz.getDeclaredField("propertiesMeta");
			field.setAccessible(true);
			// The field is static, so the object passed to `get` is ignored; the map is wrapped
			// read-only before caching.
			Map<String, AbstractTestableObjectPropertyMeta> result = Collections.unmodifiableMap((Map<String, AbstractTestableObjectPropertyMeta>)field.get(clazz));
			field.setAccessible(false);
			propsMapMeta.put(clazz, result);
			return result;
		} catch (NoSuchFieldException e) {
			if(AbstractTestableObject.class.isAssignableFrom(clazz.getSuperclass()))
				return getPropsMeta((Class<? extends AbstractTestableObject>) clazz.getSuperclass());
			else {
				Logger.getLogger(clazz).error("This class does not have static field propertiesMeta", e);
				throw new Error(e);
			}		
		} catch (Exception e) {
			Logger.getLogger(clazz).error("Failed to get propertiesMeta for this class", e);
			throw new Error(e);
		}
	}

	/**
	 * Keyed by lowercase names with spaces turned into underscores; lookups normalize the same
	 * way, so "Html Tag" finds `html_tag`.
	 */
	final Map<String, AbstractTestableObjectProperty> descriptionPropMap = new HashMap<String, AbstractTestableObjectProperty>();

	AbstractTestableObjectProperty getDescriptionProperty(final String name) {
		return descriptionPropMap.get(name.toLowerCase().replace(" ", "_"));
	}

	Object getDescriptionPropertyValue(final String name) {
		return getDescriptionProperty(name)!=null?getDescriptionProperty(name).getValue():null;
	}

	@Override
	public String toString() {
		return "\n" + getDisplayName() + "[" + descriptionPropMap.entrySet() + "]";
	}
	
	@Override
	public String getDisplayName() {
		return displayName;
	}
	
	@Override
	public String getElementType() {
		return this.getClass().getSimpleName();
	}

	@Override
	public List<Object> getProperties(String[] propertyNames) {
		final List<Object> result = new LinkedList<Object>();
		for(final String propName : propertyNames) {
			final AbstractTestableObjectProperty prop = descriptionPropMap.get(propName.toLowerCase().replace(" ", "_"));
			if(prop != null && prop.getValue() != null)
				result.add(prop.getValue());
			else 
				result.add("");
		}	
		return result;
	}
	
	static {
		propertiesMeta = new HashMap<String, AbstractTestableObjectPropertyMeta>();
		
		propertiesMeta.put("micclass", new AbstractTestableObjectPropertyMeta("micclass", VariantType.String, true));
		
		propsMapMeta = new HashMap<Class<? extends AbstractTestableObject>, Map<String,AbstractTestableObjectPropertyMeta>>();
		
		propsMapMetaWeb = new HashMap<String, Map<String, AbstractTestableObjectPropertyMeta>>();
		propsMapMetaWebInit = false;
	}

	/**
	 * Emits the object's stored description properties with their regex flags, leaving out
	 * micclass.
	 */
	private Element getDescriptionElement() {
		Element e = new Element();
		e.setName(getDisplayName());
		e.setType(getElementType());
		for (AbstractTestableObjectProperty prop : descriptionPropMap.values()) {
			if(prop.getName().equalsIgnoreCase("micclass"))
				continue;

			Element.Property p = new Element.Property();

			p.setName(prop.getName());
			p.setValue(prop.getValue().toString());
			p.setRegExp(prop.isRegex());
			e.getProperty().add(p);
		}
		return e;
	}
	
	/**
	 * Unlike `getDescriptionElement`, this walks the metadata rather than the stored properties,
	 * so every metadata property appears (only `forDescription` ones when `descriptionOnly`), with
	 * an empty value when unset.
	 */
	private Element getAddElement(int index, boolean descriptionOnly) {
		Element e = new Element();
		e.setName(getDisplayName());
		e.setType(getElementType());
		e.setIndex(index+"");
		Map<String, AbstractTestableObjectPropertyMeta> propsMeta = getClass()==MWebProxy.class?getPropsMeta(this.getElementType()):getPropsMeta(getClass());
		for(AbstractTestableObjectPropertyMeta propMeta : propsMeta.values()) {
			if((descriptionOnly && !propMeta.forDescription) || propMeta.name.equalsIgnoreCase("micclass"))
				continue;
			
			Object val = getProperties(new String[]{propMeta.name}).get(0);

			Element.Property p = new Element.Property();

			p.setName(propMeta.name);
			p.setValue(val.toString());
			e.getProperty().add(p);
		}
		return e;
	}

	@Override
	public String buildDescription() {
		Element parent = null;
		ITestable t = this;
		
		do {
			Element currentElement = ((AbstractTestableObject)t).getDescriptionElement();
			currentElement.setElement(parent);
			t = t.getParent();
			parent = currentElement;
		} while(t != null);
		
		
		
		Marshaller m;
		try {
			m = JAXBContext.newInstance(Element.class).createMarshaller();
			
		    m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, false);
		    // Fragment mode leaves out the XML declaration, so the string can be embedded in other
		    // XML.
		    m.setProperty(Marshaller.JAXB_FRAGMENT, true);

		    StringWriter writer = new StringWriter();
		    
		    m.marshal(parent, writer);
		    
		    return writer.toString();
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	/**
	 * A trailing "fromuserfunc", in any letter case, is cut off, so "ClickFromUserFunc" becomes
	 * "Click". The arguments are copied into a mutable list because `findMatchingMethod` appends
	 * defaults, and then the array is rebuilt from that list.
	 */
	public Map<String, Object> execute(String functionName, Object[] functionParams, final QtpAddinControllerInterface controller) {
		
		controller.initCommandParams();
		
		String methodSuffix = "fromuserfunc";
		if(functionName.toLowerCase().endsWith(methodSuffix))
			functionName = functionName.substring(0, functionName.length()-methodSuffix.length());
		final List<Object> params = new LinkedList<Object>(Arrays.asList(functionParams));
		Method method = findMatchingMethod(functionName, getClass(), params);

		functionParams = params.toArray();

		// A null method means an argument did not match, and this is reported as
		// command-not-found; an unknown name throws from `findMatchingMethod` instead.
		if (method != null) {
			try {
				Object[] mParams = new Object[functionParams.length+1];
				mParams[0] = controller;
				System.arraycopy(functionParams, 0, mParams, 1, functionParams.length);

				@SuppressWarnings("unchecked")
				Map<String, Object> res = (Map<String, Object>) method.invoke(this, mParams);
				res.put("method", method.getName());
				// A non-empty `erroMessage` forces status "false" and makes it the returned key. A
				// `retKey` naming a key that is absent falls back to `status`, which defaults to
				// "true".
				if (res.containsKey("erroMessage") && res.get("erroMessage") != null && !"".equals(res.get("erroMessage"))) {
					res.put("status","false");
					res.put("retKey","erroMessage");
				}
				if(!res.containsKey("status"))
					res.put("status","true");
				if(!res.containsKey("retKey") || !res.containsKey(res.get("retKey")))
					res.put("retKey","status");
				
				return res;
			} catch (Throwable t) {
				// The exception is unwrapped so the error map reports the invoked method's own
				// exception rather than the reflection wrapper.
				if (t instanceof InvocationTargetException && t.getCause()!=null) 
					t = t.getCause();
				return QtpAddinControllerHelper.buildErrorMessageMap(t);
			}
		}
		
		return QtpAddinControllerHelper.buildErrorMessageMap(Messages.getString("uft.addin.Run.CommandNotFound.error.message", functionName, getElementType()));
	}

	/**
	 * Method parameter 0 is the controller, so a method with n parameters is checked against the
	 * first n-1 arguments; arguments beyond that are not examined here.
	 */
	private static Method findMatchingMethod(String functionName, Class<? extends AbstractTestableObject> clazz, List<Object> params) {
		Method method = getExposedMethodsMap(clazz).get(functionName.toLowerCase());
		if(method == null)
			throw new InternalException(new NoSuchMethodException(), Messages.getString("uft.addin.Run.CommandNotFound.error.message", functionName, clazz.getSimpleName()), InternalException.USER_INPUT_ERROR);
		
		// parameter 0 of the method is the controller, so method parameter i matches params[i-1]
		for(int i = 1; i < method.getParameterTypes().length; ++i) {
			try {
				AbstractTestableObjectArgMeta argMeta = null;
				for(Annotation a : method.getParameterAnnotations()[i]) {
					if(a instanceof AbstractTestableObjectArgMeta) {
						argMeta = (AbstractTestableObjectArgMeta)a;
					}
				}
				if(argMeta == null) 
					throw new InternalException(null, "Missing ArgMeta annotation for " + functionName + "[arg@" + i + "]", InternalException.INTERNAL_ERROR);
				
				Class<?> expectedClass = method.getParameterTypes()[i];
				
				// Missing trailing arguments are appended one at a time as the loop advances, so
				// the list stays contiguous. For an optional Integer whose default is "5" and no
				// arguments given, the list becomes [5]; a missing mandatory argument returns
				// null.
				if(params.size() < i || params.get(i - 1) == null) {//arg not specified. Is it  optional? 
					if(!argMeta.isMandatory()) {
						if(params.size() < i)
							params.add(null);
						switch(expectedClass.getSimpleName()) {
							case "Integer" : params.set(i - 1, new Integer(argMeta.defaultValue()));break;
							case "Double" : params.set(i - 1, new Double(argMeta.defaultValue())); break;
							case "Boolean" : params.set(i - 1, Boolean.valueOf(argMeta.defaultValue())); break;
							// "String" falls through, so it and any other parameter type receive
							// the raw default string.
							case "String" : 
						default : params.set(i - 1, argMeta.defaultValue()); break;
						}
					}
					else
						return null;				
				} else if(!ClassUtils.isAssignable(params.get(i - 1).getClass(), expectedClass))
						return null;
			} catch (Exception e) {
				// A default that cannot be parsed, such as "abc" for an Integer parameter, ends up
				// here as a user-input error naming the argument number.
				throw new InternalException(new InvalidParameterException(), "Error in arg #"+i+": " + e.getMessage(), InternalException.USER_INPUT_ERROR);
			}
		}
		
		return method;
	}




	/**
	 * Get all methods that are exposed to the API by function name
	 */
	public static Collection<Method> getExposedMethods(Class<? extends AbstractTestableObject> clazz) {
		return getExposedMethodsMap(clazz).values();
	}
	
	@SuppressWarnings("unchecked")
	private static Map<String, Method> getExposedMethodsMap(Class<? extends AbstractTestableObject> c) {
		
		try {//Remove exception
			final Map<String, Method> result = new HashMap<String, Method>();
			outerLoop:
				for (final Method m : c.getMethods()) {
					if(!(m.getGenericReturnType() instanceof ParameterizedType))
						continue;

					ParameterizedType returnType = (ParameterizedType)m.getGenericReturnType();

					if(!returnType.getRawType().equals(Map.class) ||
							returnType.getActualTypeArguments().length !=2 ||
							!returnType.getActualTypeArguments()[0].equals(String.class) ||
							!returnType.getActualTypeArguments()[1].equals(Object.class))
						continue;

					boolean exposed = false;
					for (Annotation a : m.getAnnotations()) {
						if (a instanceof AbstractTestableObjectFunctionMeta) {
							// An override marker maps the name to null, which hides same-named
							// superclass methods in the merge below and makes `findMatchingMethod`
							// report the command as not found.
							if(((AbstractTestableObjectFunctionMeta) a).override()) {
								result.put(m.getName().toLowerCase(), null);
								exposed = false;
							}
							else 
								exposed = true;
							break;
						}
					}

					if (!exposed)
						continue;
					
					if (m.getParameterTypes().length < 1 || !ControllerInterface.class.isAssignableFrom(m.getParameterTypes()[0]))
						continue;
					//Verify that all parameters are annotated
					for(int i = 1; i < m.getParameterTypes().length; ++i) {
						boolean found = false;
						for(Annotation a : m.getParameterAnnotations()[i]) 
							if(a instanceof AbstractTestableObjectArgMeta) {
								found = true;
								break;
							}
						if(!found)
							continue outerLoop;
					}
					
					// Two qualifying methods whose names differ only in letter case, or a
					// qualifying method after an override marker of the same name, raise the
					// ambiguity error.
					if(result.containsKey(m.getName().toLowerCase()))
						throw new Exception("Ambiguty Error: More then one function declaration exists for '" + m.getName() + "' in class " + c.getSimpleName());
					result.put(m.getName().toLowerCase(), m);
				}

			// Entries from the subclass, null markers included, win over the superclass's entries.
			if(AbstractTestableObject.class.isAssignableFrom(c.getSuperclass())) {
				for(Map.Entry<String, Method> e : getExposedMethodsMap((Class<? extends AbstractTestableObject>) c.getSuperclass()).entrySet())
					if(!result.containsKey(e.getKey()))
						result.put(e.getKey(), e.getValue());
			}

			return result;
		}
		catch (Throwable t) {
			throw rethrow(t);
		}
	}

	@Override
	public Object run(String command, Object... params) {
		// If the invoked method returns {"text":"OK","retKey":"text"}, run returns "OK"; without a
		// valid `retKey` it returns the status string.
		Map<String, Object> result = execute(command, params, QtpAddinControllerHelper.getInstance());
		return result.get(result.get("retKey"));
	}

	public List<ITestable> getChildren() {
		return getChildren(null);
	}
	
	@Override
	public List<ITestable> getChildren(String micclass) {
		return new LinkedList<ITestable>();
	}

	@Override
	public String learnChildObjects(String parentString, List<String> ids) {
		try {//Remove exception
			List<ITestable> hierarchy = new LinkedList<ITestable>();
			for(ITestable t = this; t != null; t = t.getParent())
				hierarchy.add(0, t);

			int i = 0;
			Element lastParent = null;
			Element root = null;
			for(ITestable t : hierarchy) {
				Element parent = ((AbstractTestableObject)t).getAddElement(i, true);
				if(lastParent != null)
					lastParent.setElement(parent);
				else
					root = parent;

				lastParent = parent;
				++i;
			}

			Marshaller m = JAXBContext.newInstance(Element.class).createMarshaller();

			m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, false);
			m.setProperty(Marshaller.JAXB_FRAGMENT, true);

			StringWriter writer = new StringWriter();

			m.marshal(root, writer);


			for(ITestable t : hierarchy)
				ids.add(t.getObjectID().stringify());

			return writer.toString();

		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	/**
	 * A live view of the map's values, not a copy.
	 */
	protected Collection<AbstractTestableObjectProperty> getDescriptionProperties() {
		return descriptionPropMap.values();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((cachedRuntimeProperties == null) ? 0 : cachedRuntimeProperties.hashCode());
		result = prime * result + ((descriptionPropMap == null) ? 0 : descriptionPropMap.hashCode());
		result = prime * result + ((displayName == null) ? 0 : displayName.hashCode());
		result = prime * result + ((micclass == null) ? 0 : micclass.hashCode());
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
		AbstractTestableObject other = (AbstractTestableObject) obj;
		if (cachedRuntimeProperties == null) {
			if (other.cachedRuntimeProperties != null)
				return false;
		} else if (!cachedRuntimeProperties.equals(other.cachedRuntimeProperties))
			return false;
		if (descriptionPropMap == null) {
			if (other.descriptionPropMap != null)
				return false;
		} else if (!descriptionPropMap.equals(other.descriptionPropMap))
			return false;
		if (displayName == null) {
			if (other.displayName != null)
				return false;
		} else if (!displayName.equals(other.displayName))
			return false;
		if (micclass == null) {
			if (other.micclass != null)
				return false;
		} else if (!micclass.equals(other.micclass))
			return false;
		return true;
	}

	// rethrows any throwable without having to declare checked exceptions
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast to T is erased, so the original throwable, checked or not, propagates
		// unchanged; the return type lets callers write `throw rethrow(e)`.
		throw (T) thrown;
	}

}
