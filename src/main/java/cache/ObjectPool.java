/*
 * Declares an empty public class with no fields or methods.
 */
package cache;

public class ObjectPool {
}
