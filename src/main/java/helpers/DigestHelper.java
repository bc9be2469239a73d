/*
 * Declares an empty public class with nothing beyond Object's members.
 */
package helpers;

public class DigestHelper {
}
