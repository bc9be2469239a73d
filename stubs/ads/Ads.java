package ads;

import charge.ChargeCallback;

/** Stand-in for the ad network: no ad is ever ready, none is shown and nothing is rewarded. */
public final class Ads {

	public static boolean isRewardedReady() {
		return false;
	}

	/** Nothing is shown and the callback is not called. */
	public static void show(String callback) {
	}

	/** Returns false: no ad was shown, and the callback is not called. */
	public static boolean watchRewarded(String placement, int adType, Object eventState,
			ChargeCallback callback, Object... eventTip) {
		return false;
	}
}
