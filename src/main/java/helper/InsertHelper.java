/*
 * An empty public class with only the implicit default constructor.
 */
package helper;

public class InsertHelper {
}
