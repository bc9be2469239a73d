package config;

/** Engine-wide settings read on the save and record paths. */
public class Settings {

	/** Version of the save being read; set by GameStateManager while it loads a save. */
	public static int saveVersion;

	/** When set, each written record is also copied to record/&lt;slot&gt;&lt;name&gt; under the data root. */
	public static boolean mirrorRecords;
}
