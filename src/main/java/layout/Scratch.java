/*
 * Declares an empty class; nothing is added to Object.
 */
package layout;

public class Scratch {
}
