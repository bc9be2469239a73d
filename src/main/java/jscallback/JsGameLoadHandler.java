/*
 * Bridges game-load events to scripts. setLoadType records the kind of load. onLoaded and onFailed
 * call the start, continue or fail function and then reset the type to 0. Every event is also
 * passed to the extra handlers by name.
 */
package jscallback;

import actor.GameCharacter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import js.JsContext;

import load.GameLoadListener;

/**
 * Reports game loads to script functions: the start function gets (code, player) for a new game
 * (0) or a scene switch (2), the continue function for a continued game (1), and the fail function
 * gets the load type. Extra handlers get every event as (name, value): "progress" with the
 * percent, "finished", "loaded" with the code and "failed", these with the load type.
 */
public class JsGameLoadHandler implements GameLoadListener {

	private final JsContext context;
	private final String cbFail;
	private final String cbStart;
	private final String cbContinue;
	/**
	 * Iteration works on a snapshot, so a handler added during a notification gets only later
	 * events.
	 */
	private final List<String> extraHandlers = new CopyOnWriteArrayList<String>();
	private int loadType;

	public JsGameLoadHandler(JsContext context, String cbFail, String cbStart, String cbContinue) {
		this.context = context;
		this.cbFail = cbFail;
		this.cbStart = cbStart;
		this.cbContinue = cbContinue;
	}

	private void notifyExtra(String event, Object value) {
		for (String handler : this.extraHandlers) {
			this.context.invoke(handler, event, value);
		}
	}

	@Override
	public void setProgress(int percent) {
		this.notifyExtra("progress", percent);
	}

	@Override
	public void addExtraHandler(String handlerKey) {
		this.extraHandlers.add(handlerKey);
	}

	@Override
	public void setLoadType(int type) {
		this.loadType = type;
	}

	@Override
	public void onLoadFinished() {
		this.notifyExtra("finished", this.loadType);
	}

	@Override
	public void onLoaded(int code, GameCharacter player) {
		this.loadType = 0;
		// Code 1 goes to the continue function; every other code, including 0 and 2, goes to the
		// start function.
		this.context.invoke(code == 1 ? this.cbContinue : this.cbStart, code, player);
		this.notifyExtra("loaded", code);
	}

	@Override
	public void onFailed() {
		// Read before clearing, so the fail function and the handlers get the type that was set.
		int type = this.loadType;
		this.loadType = 0;
		this.context.invoke(this.cbFail, type);
		this.notifyExtra("failed", type);
	}

	@Override
	public void dispose() {
		// Clears the handlers only; the function names stay.
		this.extraHandlers.clear();
	}
}
