/*
 * Declares an empty public class that carries no state or behaviour.
 */
package checksum;

public class Checksum {
}
