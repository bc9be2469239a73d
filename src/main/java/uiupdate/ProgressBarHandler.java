package uiupdate;

import actor.Actor;

import ui.ProgressBar;

/**
 * Shows the bound value on a progress bar. Its range is fixed, or its max, and also its min, are
 * bound values of an actor or of an actor id.
 */
public class ProgressBarHandler extends UIHandler {

	/** A value a bound limit follows: of an actor, or of the actor with an id. */
	private static final class Source {
		final boolean byActor;
		final Actor actor;
		final short id;
		final byte source;
		final int sourceType;

		Source(boolean byActor, Actor actor, short id, byte source, int sourceType) {
			this.byActor = byActor;
			this.actor = actor;
			this.id = id;
			this.source = source;
			this.sourceType = sourceType;
		}

		void bind(UpdateUIAddin addin, UIHandler handler) {
			if (byActor) {
				addin.addHandler(actor, source, sourceType, handler);
			} else {
				addin.addSourceHandler(id, source, sourceType, handler);
			}
		}
	}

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
	private final Source max;
	private final Source min;

	public ProgressBarHandler(ProgressBar bar, int min, int max) {
		super(bar, null);
		this.bar = bar;
		this.max = null;
		this.min = null;
		bar.setMin(min);
		bar.setMax(max);
	}

	public ProgressBarHandler(ProgressBar bar, Actor maxTarget, byte maxSource, int maxSourceType) {
		this(bar, new Source(true, maxTarget, (short) -1, maxSource, maxSourceType), null);
	}

	public ProgressBarHandler(ProgressBar bar, short maxTarget, byte maxSource, int maxSourceType) {
		this(bar, new Source(false, null, maxTarget, maxSource, maxSourceType), null);
	}

	public ProgressBarHandler(ProgressBar bar, Actor maxTarget, byte maxSource, int maxSourceType,
			Actor minTarget, byte minSource, int minSourceType) {
		this(bar, new Source(true, maxTarget, (short) -1, maxSource, maxSourceType),
				new Source(true, minTarget, (short) -1, minSource, minSourceType));
	}

	public ProgressBarHandler(ProgressBar bar, short maxTarget, byte maxSource, int maxSourceType,
			short minTarget, byte minSource, int minSourceType) {
		this(bar, new Source(false, null, maxTarget, maxSource, maxSourceType),
				new Source(false, null, minTarget, minSource, minSourceType));
	}

	/** A min that is not bound stays 0. */
	private ProgressBarHandler(ProgressBar bar, Source max, Source min) {
		super(bar, null);
		this.bar = bar;
		this.max = max;
		this.min = min;
		bar.setMin(0);
	}

	@Override
	public void update(int value) {
		bar.setValue(value);
	}

	@Override
	void attach(UpdateUIAddin addin) {
		if (max != null) {
			max.bind(addin, new Limit(true));
		}
		if (min != null) {
			min.bind(addin, new Limit(false));
		}
	}
}
