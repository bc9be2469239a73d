/*
 * Declares a public class whose body is empty, with no members at all.
 */
package common;

public class Tag {
}
