package state;

/**
 * An empty class declaration with no members, so it holds no state.
 */
public class SortState {
}
