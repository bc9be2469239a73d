/*
 * Declares an empty public class with no fields and no methods.
 */
package com.shared.runtime.memory.pool;

public class ScratchBuffer {
}
