package remote;

/** Stand-in for the remote configuration service: no value is set remotely, so every key gives its default. */
public final class RemoteConfig {

	public static <T> T get(String key, T defValue) {
		return defValue;
	}
}
