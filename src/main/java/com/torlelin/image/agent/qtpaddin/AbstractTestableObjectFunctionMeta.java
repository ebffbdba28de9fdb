package com.torlelin.image.agent.qtpaddin;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Exposes a command. With override set, the method's name is withdrawn from the commands instead.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface AbstractTestableObjectFunctionMeta {

	boolean override() default false;
}
