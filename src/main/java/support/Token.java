package support;

/**
 * An empty class with no members; it holds no data and no behavior.
 */
public class Token {
}
