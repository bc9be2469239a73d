package support;

/**
 * An empty class declaration with no members and no behavior.
 */
public class ContextToken {
}
