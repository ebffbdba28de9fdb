package com.torlelin.image.agent.qtpaddin;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks each parameter of an exposed command after the controller. An optional argument that is
 * omitted gets defaultValue parsed to the parameter's type.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface AbstractTestableObjectArgMeta {

	boolean isMandatory() default true;

	String defaultValue() default "";
}
