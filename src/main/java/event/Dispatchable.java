/*
 * Single-method interface that takes a varargs Object array, so callers may pass any number of
 * arguments.
 */
package event;

/** Something that takes a dispatch with any arguments. */
public interface Dispatchable {

	void dispatch(Object... args);
}
