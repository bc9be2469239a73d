package texts;

/**
 * An empty class with no members; it holds no state and does nothing.
 */
public class TextBuffer {
}
