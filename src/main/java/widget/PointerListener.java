/*
 * A single callback that receives the source control and a Pointer with position and type.
 */
package widget;

/** Told of a press, drag or release on a control. */
public interface PointerListener {

	void onPointer(Object source, Pointer pointer);
}
