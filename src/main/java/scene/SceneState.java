/*
 * Holds two mutable sprite lists that callers fill directly through the getters. reset empties
 * both in place, so references handed out earlier stay valid.
 */
package scene;

import app.animation.AnimatedSprite;

import java.util.ArrayList;
import java.util.List;

/** The effects and overlays of the running scene, emptied before every load. */
public class SceneState {

	private final List<AnimatedSprite> effects = new ArrayList<AnimatedSprite>();
	private final List<AnimatedSprite> overlays = new ArrayList<AnimatedSprite>();

	public List<AnimatedSprite> getEffects() {
		return effects;
	}

	public List<AnimatedSprite> getOverlays() {
		return overlays;
	}

	public void reset() {
		// The lists are cleared, not replaced, so any holder of the old lists sees them empty.
		effects.clear();
		overlays.clear();
	}
}
