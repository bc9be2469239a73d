/*
 * Declares an empty public class with no state or behavior.
 */
package scene;

public class ScratchPad {
}
