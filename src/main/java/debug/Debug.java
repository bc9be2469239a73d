package debug;

public class Debug extends config.Settings {
}
