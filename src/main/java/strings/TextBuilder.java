package strings;

/**
 * An empty class with no members; it holds no data and does nothing.
 */
public class TextBuilder {
}
