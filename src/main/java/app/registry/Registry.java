/*
 * Declares an empty public class; it has no fields or methods of its own.
 */
package app.registry;

public class Registry {
}
