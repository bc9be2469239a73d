package billing;

import charge.ChargeCallback;

/**
 * Stand-in for the in-app payment service: no payment is ever made, so every charge is answered
 * UNPAID at once, unless a test has called answerPaid(true).
 */
public final class Billing {

	private static boolean paid;

	/** For tests only: makes later charges answer PAID (true) or UNPAID (false). */
	public static void answerPaid(boolean answer) {
		paid = answer;
	}

	public static void charge(String name, String price, String extra, ChargeCallback callback,
			int eventType, Object eventState, boolean sendSms) {
		if (callback != null) {
			callback.onResult(paid ? ChargeCallback.PAID : ChargeCallback.UNPAID, eventType, eventState);
		}
	}
}
