package fonts;

import assets.AssetProvider;

import game.engine.Session;

import js.JsContext;

import timer.CountdownTimer;
import timer.TimerListener;

/**
 * The timer callback of one label: when a timer with that label ends, the script function named
 * by the label is called with the timer and the elapsed seconds.
 */
public class FontHandle implements TimerListener {

	private final AssetProvider provider;
	private final String label;

	/** provider is the script context; when null, the engine's (addin slot 10) is used. */
	public FontHandle(AssetProvider provider, String label) {
		this.provider = provider;
		this.label = label;
	}

	@Override
	public void onTick(CountdownTimer timer, int elapsed) {
		AssetProvider js = provider != null ? provider : (JsContext) Session.getEngine().getAddin(10);
		js.invoke(label, timer, elapsed);
	}
}
