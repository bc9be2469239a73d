package setup;

/** The source of wall-clock time for the game clock. */
public class TimeSource {

	public long currentTimeMillis() {
		return System.currentTimeMillis();
	}
}
