/*
 * Declares an empty public class with no declared members or behaviour.
 */
package render;

public class RenderListener {
}
