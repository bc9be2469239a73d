package setup;

/** The source of time for the game clock. */
public class TimeSource {
}
