/*
 * Declares an empty public class that holds no data at all.
 */
package codec;

public class Record {
}
