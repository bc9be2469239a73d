/*
 * Stores the engine, function table, host and scene-change callback, and turns a script's scene
 * request into an engine load. changeScene records the target and notifies the callback. The
 * target is used only when loadPendingScene later passes the stored values to the engine.
 */
package script;

import addin.Addin;

import game.engine.GameEngine;

import scripting.ScriptFunctions;

import setup.ScriptHost;

/**
 * The game scripts' side of the engine: holds the function table and host the engine hands it,
 * and takes the scripts' scene changes, which the engine loads through its loading state.
 */
public class ScriptAddin extends Addin {

	private GameEngine engine;
	private ScriptFunctions functions;
	private ScriptHost host;
	private SceneChangeCallback sceneChangeCallback;
	private int sceneId;
	private short x;
	private short y;
	private byte facing;

	@Override
	public void attach(GameEngine engine) {
		this.engine = engine;
	}

	public void setFunctions(ScriptFunctions functions) {
		this.functions = functions;
	}

	public void setHost(ScriptHost host) {
		this.host = host;
	}

	public void setSceneChangeCallback(SceneChangeCallback callback) {
		this.sceneChangeCallback = callback;
	}

	/** Asks for scene sceneId with the player at x, y facing the given way. */
	public void changeScene(int sceneId, short x, short y, byte facing) {
		// The target is stored before the callback fires, so the callback may call
		// loadPendingScene straight away.
		this.sceneId = sceneId;
		this.x = x;
		this.y = y;
		this.facing = facing;
		// With no callback set, this throws NullPointerException after the target has been stored.
		sceneChangeCallback.onSceneChange();
	}

	/** Starts loading the scene asked for last. */
	public void loadPendingScene() {
		// This uses the last values stored. If changeScene never ran, they are the field defaults
		// of zero, and after dispose the null engine throws.
		engine.switchGameLoad(sceneId, x, y, facing);
	}

	@Override
	public void dispose() {
		// The stored scene target is kept. Only the references are dropped.
		engine = null;
		functions = null;
		host = null;
		sceneChangeCallback = null;
	}
}
