/*
 * An empty class declaration with no members, so it carries no rules or state.
 */
package sorting;

public class SortRule {
}
