/*
 * Declares an empty public class with no state or behavior.
 */
package partition;

public class Partitioner {
}
