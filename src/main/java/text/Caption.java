package text;

/**
 * An empty class declaration with no members and no behavior.
 */
public class Caption {
}
