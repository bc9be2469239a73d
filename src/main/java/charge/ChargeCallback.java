/*
 * Defines the two result codes, UNPAID 0 and PAID 1, that onResult receives.
 */
package charge;

/** Told the outcome of a payment, or of a rewarded ad (paid meaning rewarded). */
public interface ChargeCallback {

	int UNPAID = 0;

	int PAID = 1;

	/** eventType is the charge's event type or the ad's type; eventState is passed back as given. */
	void onResult(int result, int eventType, Object eventState);
}
