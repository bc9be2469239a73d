/*
 * Declares an empty public class; it holds no state and defines no behaviour.
 */
package app.util;

public class StringHolder {
}
