/*
 * Provides one shared static FrameBase instance, named DEFAULT, and nothing else.
 */
package app.scene;

/** A frame an animated view shows; DEFAULT is the one it returns to after a path or countdown. */
public class FrameBase {

	public static final FrameBase DEFAULT = new FrameBase();
}
