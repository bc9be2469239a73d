/*
 * Keeps a context and a function name so that a later call goes through invoke.
 */
package jsfunc;

import js.JsContext;

/** A script function kept by name, to be called later. */
public class ScriptFunction {

	private final JsContext context;
	private final String name;

	public ScriptFunction(JsContext context, String name) {
		this.context = context;
		this.name = name;
	}

	public Object call(Object... args) {
		// Returns null when the script has no such function.
		return this.context.invoke(this.name, args);
	}
}
