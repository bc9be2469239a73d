/*
 * Each getter wraps a script function name in a ScriptFunction or a JsChargeCallback tied to the
 * context. The name is looked up only when the callback runs, through JsContext.invoke. So a
 * missing function yields null at that point instead of failing when the callback is made.
 */
package js;

import charge.ChargeCallback;

import core.InputCallback;
import core.SensorCallback;

import jscallback.JsChargeCallback;

import jsfunc.ScriptFunction;

import upload.UploadRequest;

/** Turns script function names into the callbacks the host and the addins take. */
public class JsBridge {

	private JsContext context;

	public JsBridge(JsContext context) {
		this.context = context;
	}

	public ScriptFunction getFunction(String name) {
		// Makes a new wrapper on every call; nothing is cached.
		return new ScriptFunction(this.context, name);
	}

	/** The function gets the sensor type and the event's values. */
	public SensorCallback getSensorCallback(String name) {
		final ScriptFunction f = this.getFunction(name);
		return (sensor, values) -> f.call(sensor, values);
	}

	/** The function gets the text typed. */
	public InputCallback getInputCallback(String name) {
		final ScriptFunction f = this.getFunction(name);
		return text -> f.call(text);
	}

	/** The function gets whether the upload succeeded and the server's answer. */
	public UploadRequest.Callback getUploadCallback(String name) {
		final ScriptFunction f = this.getFunction(name);
		return (success, response) -> f.call(success, response);
	}

	public ChargeCallback getChargeCallback(String name) {
		return new JsChargeCallback(this.context, name);
	}

	public void dispose() {
		// Wrappers made earlier keep their own reference to the context.
		this.context = null;
	}
}
