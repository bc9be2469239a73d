/*
 * A TimerListener that forwards each onTick to the provider, invoking the function named by its
 * stored label with the timer and the elapsed value.
 */
package fonts;

import assets.AssetProvider;

import timer.CountdownTimer;
import timer.TimerListener;

/**
 * The timer callback of one label: when a timer with that label ends, the script function named
 * by the label is called with the timer and the elapsed seconds.
 */
public class FontHandle implements TimerListener {

	private final AssetProvider provider;
	private final String label;

	/** provider is the script context the timer addin was configured with. */
	public FontHandle(AssetProvider provider, String label) {
		this.provider = provider;
		this.label = label;
	}

	@Override
	public void onTick(CountdownTimer timer, int elapsed) {
		// The label string is passed as the function name, so two timers given the same label both
		// reach the same function.
		provider.invoke(label, timer, elapsed);
	}
}
