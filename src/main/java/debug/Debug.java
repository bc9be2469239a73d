package debug;

/** The debug switches: mirrorRecords is the record-mirror flag of the settings. */
public class Debug extends config.Settings {
}
