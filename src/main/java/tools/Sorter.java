package tools;

/**
 * An empty class declaration with no members, holding no state.
 */
public class Sorter {
}
