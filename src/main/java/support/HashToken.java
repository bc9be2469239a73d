package support;

/**
 * An empty class with no members; it carries no state or rules.
 */
public class HashToken {
}
