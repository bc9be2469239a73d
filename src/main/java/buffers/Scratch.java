/*
 * Declares an empty public class with nothing inside it.
 */
package buffers;

public class Scratch {
}
