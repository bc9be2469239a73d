/*
 * Extends the base addin with nothing but a stored, replaceable TimeSource.
 */
package clock;

import addin.Addin;

import setup.TimeSource;

/** The game-clock addin (slot 7); the engine hands it the source of its time. */
public class ClockAddin extends Addin {

	private TimeSource timeSource;

	public void setTimeSource(TimeSource source) {
		this.timeSource = source;
	}
}
