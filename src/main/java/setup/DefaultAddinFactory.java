/*
 * Creates the standard addins into a fixed 16-slot array, leaving slots 1, 3, 9 and 12 null. It
 * then configures each one with itself as host and the script context. createAddins must run
 * before init, because init passes the context that createAddins stores.
 */
package setup;

import addin.Addin;
import addin.AddinFactory;

import clock.ClockAddin;

import game.item.ResourceContext;

import guide.Registry;

import hosting.Host;

import js.JsContext;

import motion.MotionSet;

import net.NetAddin;

import render.Renderer;

import scene.SceneAddin;

import script.ScriptAddin;

import text.TextAddin;

import timer.TimerManager;

import ui.DataComponent;

/**
 * The standard addin set in its 16 slots (1, 3, 9 and 12 stay empty). Every addin is configured
 * with this factory as its host and the script context as its data.
 */
public class DefaultAddinFactory implements AddinFactory, Host {

	private JsContext jsContext;

	@Override
	public Addin[] createAddins() {
		Addin[] addins = new Addin[16];
		addins[0] = new TextAddin();
		addins[2] = new DataComponent();
		addins[4] = new ResourceContext();
		addins[5] = new ScriptAddin();
		addins[6] = new SceneAddin();
		addins[7] = new ClockAddin();
		addins[8] = new MotionSet();
		// The script context is kept both in its slot and in the field that init hands to every
		// addin.
		addins[10] = this.jsContext = new JsContext();
		addins[11] = new NetAddin();
		addins[13] = new Registry();
		addins[14] = new Renderer();
		addins[15] = new TimerManager();
		return addins;
	}

	@Override
	public void init(Addin[] addins) {
		for (Addin addin : addins) {
			// Empty slots are skipped, so only the created addins are configured.
			if (addin != null) {
				addin.configure(this, this.jsContext);
			}
		}
	}

	/** Drops the script context; the addins keep their own references. */
	public void dispose() {
		// After this, a later init would configure addins with a null context.
		this.jsContext = null;
	}
}
