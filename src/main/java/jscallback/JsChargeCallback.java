/*
 * Forwards each payment or ad result to a named script function through JsContext.invoke.
 */
package jscallback;

import charge.ChargeCallback;

import js.JsContext;

/** Hands a payment or ad result to the named script function: (result, eventType, eventState). */
public class JsChargeCallback implements ChargeCallback {

	private final JsContext context;
	private final String name;

	public JsChargeCallback(JsContext context, String name) {
		this.context = context;
		this.name = name;
	}

	@Override
	public void onResult(int result, int eventType, Object eventState) {
		// When no function has that name, invoke returns null and the result goes nowhere.
		this.context.invoke(this.name, result, eventType, eventState);
	}
}
