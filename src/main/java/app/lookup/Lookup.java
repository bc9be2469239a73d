/*
 * Declares an empty public class that adds no state or behaviour.
 */
package app.lookup;

public class Lookup {
}
