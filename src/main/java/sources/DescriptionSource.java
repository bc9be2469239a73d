/*
 * An empty class with no members; it holds no data and does nothing.
 */
package sources;

public class DescriptionSource {
}
