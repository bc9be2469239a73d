/*
 * Declares a public class that has no members at all.
 */
package core;

public class TickClock {
}
