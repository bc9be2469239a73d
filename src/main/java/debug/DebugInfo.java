/*
 * Declares a public class with no fields and no methods.
 */
package debug;

public class DebugInfo {
}
