package com.torlelin.image;

/**
 * The controller an exposed command receives as its first parameter.
 */
public interface ControllerInterface {
}
