/*
 * An empty public class: no state, no constructors beyond the default one.
 */
package data;

public class DataComponent {
}
