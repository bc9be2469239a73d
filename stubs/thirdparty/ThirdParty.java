package thirdparty;

/** Stand-in for the third-party SDK hooks: no SDK is present, so every query and call answers null. */
public final class ThirdParty {

	public static Object getData(Object key, Object value) {
		return null;
	}

	public static Object getCustomProperties(Object key, Object value) {
		return null;
	}

	public static Object invoke(Object name, Object... args) {
		return null;
	}
}
