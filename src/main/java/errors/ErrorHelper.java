/*
 * An empty public class, with no state and no behaviour.
 */
package errors;

public class ErrorHelper {
}
