/*
 * Drives a ProgressBar from bound values: the handler's own binding sets the bar's value, and
 * optional limit bindings feed its max and min through inner Limit handlers. The public
 * constructors either set a fixed range or build Binding objects by actor or by actor id. The
 * private constructor gives each of those bindings a Limit owned by this handler. attach then
 * registers them with the addin, so removing this handler also drops them, because their handlers
 * name it as owner.
 */
package uiupdate;

import actor.Actor;

import ui.ProgressBar;

/**
 * Shows the bound value on a progress bar. Its range is fixed, or its max, and also its min, are
 * bound values of an actor or of an actor id.
 */
public class ProgressBarHandler extends UIHandler {

	/**
	 * Passes ProgressBarHandler.this as owner, so UpdateUIAddin.remove drops the limit bindings
	 * together with the bar's own binding.
	 */
	private final class Limit extends UIHandler {
		private final boolean isMax;

		Limit(boolean isMax) {
			super(bar, ProgressBarHandler.this);
			this.isMax = isMax;
		}

		@Override
		public void update(int value) {
			if (isMax) {
				bar.setMax(value);
			} else {
				bar.setMin(value);
			}
		}
	}

	private final ProgressBar bar;
	private final UpdateUIAddin.Binding max;
	private final UpdateUIAddin.Binding min;

	public ProgressBarHandler(ProgressBar bar, int min, int max) {
		super(bar, null);
		this.bar = bar;
		// With null limits, attach adds nothing and the range set below stays fixed.
		this.max = null;
		this.min = null;
		bar.setMin(min);
		bar.setMax(max);
	}

	public ProgressBarHandler(ProgressBar bar, Actor maxTarget, byte maxSource, int maxSourceType) {
		// -1 fills the id slot of an actor-based binding; Binding.target returns the actor and
		// never reads the id.
		this(bar, new UpdateUIAddin.Binding(maxTarget, (short) -1, maxSource, maxSourceType, null), null);
	}

	public ProgressBarHandler(ProgressBar bar, short maxTarget, byte maxSource, int maxSourceType) {
		this(bar, new UpdateUIAddin.Binding(null, maxTarget, maxSource, maxSourceType, null), null);
	}

	public ProgressBarHandler(ProgressBar bar, Actor maxTarget, byte maxSource, int maxSourceType,
			Actor minTarget, byte minSource, int minSourceType) {
		this(bar, new UpdateUIAddin.Binding(maxTarget, (short) -1, maxSource, maxSourceType, null),
				new UpdateUIAddin.Binding(minTarget, (short) -1, minSource, minSourceType, null));
	}

	public ProgressBarHandler(ProgressBar bar, short maxTarget, byte maxSource, int maxSourceType,
			short minTarget, byte minSource, int minSourceType) {
		this(bar, new UpdateUIAddin.Binding(null, maxTarget, maxSource, maxSourceType, null),
				new UpdateUIAddin.Binding(null, minTarget, minSource, minSourceType, null));
	}

	/** The limits' bindings get their handlers here; a min that is not bound stays 0. */
	private ProgressBarHandler(ProgressBar bar, UpdateUIAddin.Binding max, UpdateUIAddin.Binding min) {
		super(bar, null);
		this.bar = bar;
		this.max = max;
		this.min = min;
		// max is non-null on every path into this constructor, while min is null when only the max
		// is bound.
		max.handler = new Limit(true);
		if (min != null) {
			min.handler = new Limit(false);
		}
		bar.setMin(0);
	}

	@Override
	public void update(int value) {
		bar.setValue(value);
	}

	@Override
	void attach(UpdateUIAddin addin) {
		if (max != null) {
			addin.add(max);
		}
		if (min != null) {
			addin.add(min);
		}
	}
}
