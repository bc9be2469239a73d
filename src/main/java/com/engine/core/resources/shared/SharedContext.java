/*
 * Declares an empty public class with no fields or methods.
 */
package com.engine.core.resources.shared;

public class SharedContext {
}
