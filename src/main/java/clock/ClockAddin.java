package clock;

import addin.Addin;

import setup.TimeSource;

/** The game-clock addin (slot 7); scripts read the time from it through the engine's getAddin(7). */
public class ClockAddin extends Addin {

	private TimeSource timeSource;

	public void setTimeSource(TimeSource source) {
		this.timeSource = source;
	}

	public long getTime() {
		return this.timeSource.currentTimeMillis();
	}
}
