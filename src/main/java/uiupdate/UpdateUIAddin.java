/*
 * Keeps a list of bindings, each joining a handler to a source attribute of an actor, given
 * directly or looked up by id. updateValue walks the list, calls every matching handler and then
 * the script callback. Adding a binding lets its handler attach further ones. Removing by target
 * or by view drops a handler together with the handlers it owns, and dispose clears everything.
 * The copy-on-write list lets removal run inside the loops, because each loop iterates over a
 * snapshot.
 */
package uiupdate;

import actor.Actor;

import app.scene.TextView;

import game.engine.Session;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import js.JsContext;

/**
 * The bindings of UI handlers to values: a value is the source attribute of a target, which is
 * an actor or the id of an actor in the current scene. An updated value reaches every handler
 * bound to that target and source, and each reach is reported to the script function callback
 * as (target, source, sourceType, value).
 */
public class UpdateUIAddin {

	/** A value a handler shows: the source attribute of an actor, or of the actor with an id. */
	static final class Binding {
		/**
		 * Null for an id binding; in that case id is the lookup key and target() resolves it.
		 */
		final Actor actor;
		final short id;
		final byte source;
		final int sourceType;
		/**
		 * Not final, because ProgressBarHandler sets it after building the Binding and before the
		 * binding is added.
		 */
		UIHandler handler;
		/** The actor an id binding stands for, looked up on first use. */
		Actor resolved;

		Binding(Actor actor, short id, byte source, int sourceType, UIHandler handler) {
			this.actor = actor;
			this.id = id;
			this.source = source;
			this.sourceType = sourceType;
			this.handler = handler;
		}

		/**
		 * Returns the direct actor, or else the cached lookup; a null lookup result is not cached,
		 * so it is retried on every call.
		 */
		Actor target() {
			if (actor != null) {
				return actor;
			}
			if (resolved == null) {
				resolved = Session.getEngine().getActor(id);
			}
			return resolved;
		}
	}

	/**
	 * Copy-on-write, so remove() can run from inside the for-each loops below; each loop iterates
	 * a snapshot, so bindings removed mid-loop are still visited.
	 */
	private final List<Binding> bindings = new CopyOnWriteArrayList<Binding>();
	private JsContext jsContext;
	private final String callback;

	public UpdateUIAddin(JsContext jsContext, String callback) {
		this.jsContext = jsContext;
		this.callback = callback;
	}

	public void updateValue(Actor target, byte source, int value) {
		for (Binding b : bindings) {
			// target is matched by identity with the resolved actor, and sourceType is not
			// compared; it is only passed on to the callback.
			if (b.source == source && b.target() == target) {
				b.handler.update(value);
				// Runs once per matching binding, so a value shown by two handlers is reported
				// twice.
				jsContext.invoke(callback, target, source, b.sourceType, value);
			}
		}
	}

	public void addHandler(Actor target, byte source, int sourceType, UIHandler handler) {
		// -1 marks no id; the actor itself is the key.
		add(new Binding(target, (short) -1, source, sourceType, handler));
	}

	public void addSourceHandler(short target, byte source, int sourceType, UIHandler handler) {
		add(new Binding(null, target, source, sourceType, handler));
	}

	/** Adds the binding, then the further bindings its handler needs. */
	void add(Binding binding) {
		bindings.add(binding);
		// The default attach does nothing; a ProgressBarHandler calls back into add here for its
		// limit bindings.
		binding.handler.attach(this);
	}

	public void removeHandler(Actor target, byte source, int sourceType) {
		for (Binding b : bindings) {
			// Only actor-based bindings match; remove then also drops the handler's other bindings
			// and those of the handlers it owns.
			if (b.actor != null && b.actor == target && b.source == source && b.sourceType == sourceType) {
				remove(b.handler);
			}
		}
	}

	public void removeSourceHandler(short target, byte source, int sourceType) {
		for (Binding b : bindings) {
			// Only id bindings match, and they are compared by id, not by the resolved actor.
			if (b.actor == null && b.id == target && b.source == source && b.sourceType == sourceType) {
				remove(b.handler);
			}
		}
	}

	/** Removes the handler's bindings and those of the handlers it owns. */
	private void remove(UIHandler handler) {
		for (Binding b : bindings) {
			// Only one level of ownership is followed: a handler owned by an owned handler keeps
			// its bindings.
			if (b.handler == handler || b.handler.owner == handler) {
				bindings.remove(b);
			}
		}
	}

	/** Removes every handler showing on the view. */
	public void clearHandlers(TextView view) {
		for (Binding b : bindings) {
			// The view is compared by identity, so only handlers built with this exact view object
			// are removed.
			if (b.handler.view == view) {
				remove(b.handler);
			}
		}
	}

	/** Makes the view show that value, in digits from digitBase, and nothing else. */
	public void setDigitalText(TextView view, Actor target, byte source, int sourceType, short digitBase) {
		// Clearing first leaves the view with a single handler, so two bindings never write to it
		// in turn.
		clearHandlers(view);
		addHandler(target, source, sourceType, new DigitalTextHandler(view, digitBase));
	}

	public void setSourceDigitalText(TextView view, short target, byte source, int sourceType, short digitBase) {
		clearHandlers(view);
		addSourceHandler(target, source, sourceType, new DigitalTextHandler(view, digitBase));
	}

	/** Forgets the actors the ids stood for, so they are looked up again in the scene now loaded. */
	public void resetHandlers() {
		for (Binding b : bindings) {
			// Only id bindings use resolved; the next target() call repeats the lookup.
			b.resolved = null;
		}
	}

	public void dispose() {
		bindings.clear();
		// With the list empty, updateValue matches nothing and never reaches jsContext.
		jsContext = null;
	}
}
