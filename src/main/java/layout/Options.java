/*
 * An empty public class holding no state and no behaviour.
 */
package layout;

public class Options {
}
