/*
 * Declares a public class with an empty body and no members.
 */
package core;

public class Engine {
}
