/*
 * An empty public class that defines no fields, constructors or methods.
 */
package content;

public class TextBuffer {
}
