/*
 * An empty class; it defines no fields or methods.
 */
package labels;

public class Prefix {
}
