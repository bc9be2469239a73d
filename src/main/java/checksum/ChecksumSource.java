/*
 * Declares an empty public class with no members of its own.
 */
package checksum;

public class ChecksumSource {
}
