/*
 * Declares an empty class with no fields, constructors or methods of its own.
 */
package app.cache;

public class CacheStore {
}
