/*
 * Declares an empty public class with no fields or methods.
 */
package platform;

public class Renderer {
}
