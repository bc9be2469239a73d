package guide;

import android.content.Context;
import android.content.SharedPreferences;

import addin.Addin;

import game.engine.GameEngine;

/**
 * The guide addin (slot 13): which tutorial steps the player has finished, kept across runs.
 * Scripts reach it through the engine's getGuideAddin().
 */
public class Registry extends Addin {

	private SharedPreferences steps;

	@Override
	public void attach(GameEngine engine) {
		this.steps = engine.getApplication().getSharedPreferences("guide", Context.MODE_PRIVATE);
	}

	public boolean isDone(String step) {
		return this.steps.getBoolean(step, false);
	}

	public void setDone(String step) {
		this.steps.edit().putBoolean(step, true).apply();
	}
}
