/*
 * Hosts a Rhino scope for the game's scripts. attach stores the engine, init builds the global
 * scope with print, and loadScripts evaluates each listed script into that scope, so later calls
 * see the scripts' top-level functions. addObject exposes Java objects as globals, and invoke
 * calls a function by name, converting the arguments and the result. Every method enters a Rhino
 * context and exits it in finally. All the public methods are synchronized on this, so calls from
 * other threads wait their turn.
 */
package js;

import addin.Addin;

import app.resource.ResourceLoader;

import assets.AssetProvider;

import game.engine.GameEngine;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextFactory;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.LambdaFunction;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;

/**
 * The script context (addin slot 10): runs the game's JavaScript from js/ (data root, else assets)
 * on Rhino, in the order the settings list it, and calls its top-level functions. One call runs at
 * a time.
 */
public class JsContext extends Addin implements AssetProvider {

	/** Interpreted mode: Android cannot load generated classes. */
	private static final ContextFactory FACTORY = new ContextFactory() {

		@Override
		protected Context makeContext() {
			Context cx = super.makeContext();
			// Level -1 makes Rhino interpret scripts instead of compiling them to JVM classes.
			cx.setOptimizationLevel(-1);
			return cx;
		}
	};

	private GameEngine engine;

	private ScriptableObject scope;

	/** Starts a fresh context and runs the scripts; the engine adds itself afterwards. */
	@Override
	public void attach(GameEngine engine) {
		this.engine = engine;
		// The engine must be set first, because loadScripts reads the script list from its
		// settings.
		this.init();
		try {
			this.loadScripts();
		} catch (IOException e) {
			// attach declares no checked exception, so the IOException is wrapped.
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * A fresh global scope with the standard objects and print(...), which writes its arguments,
	 * space-separated, as one line to standard output: how a script reports.
	 */
	public synchronized void init() {
		Context cx = FACTORY.enterContext();
		try {
			this.scope = cx.initStandardObjects();
			ScriptableObject.putProperty(this.scope, "print", new LambdaFunction(this.scope, "print", 1,
					(c, scope, thisObj, args) -> {
						StringBuilder line = new StringBuilder();
						for (int i = 0; i < args.length; i++) {
							// Example: print("hp", 12) writes the line "hp 12".
							line.append(i > 0 ? " " : "").append(Context.toString(args[i]));
						}
						System.out.println(line);
						return Undefined.instance;
					}));
		} finally {
			Context.exit();
		}
	}

	public synchronized void loadScripts() throws IOException {
		Context cx = FACTORY.enterContext();
		try {
			for (String name : this.engine.getAppSettings().getScripts()) {
				// A script that cannot be opened stops the loop with FileNotFoundException; the
				// scripts before it have already run in the scope.
				InputStream is = ResourceLoader.openAssetStream("", "js/" + name);
				if (is == null) {
					throw new FileNotFoundException("js/" + name);
				}
				try (Reader in = new InputStreamReader(is, StandardCharsets.UTF_8)) {
					// The script name and a starting line of 1 label error messages.
					cx.evaluateReader(this.scope, in, name, 1, null);
				}
			}
		} finally {
			Context.exit();
		}
	}

	/** Makes the object a global of the scripts under the name. */
	public synchronized void addObject(String name, Object object) {
		Context cx = FACTORY.enterContext();
		try {
			ScriptableObject.putProperty(this.scope, name, Context.javaToJS(object, this.scope, cx));
		} finally {
			Context.exit();
		}
	}

	/** Returns null when there is no such function or it returns nothing. */
	@Override
	public synchronized Object invoke(String function, Object... args) {
		if (function == null) {
			return null;
		}
		Context cx = FACTORY.enterContext();
		try {
			Object f = ScriptableObject.getProperty(this.scope, function);
			// A missing name and a global that is not a function both give null.
			if (!(f instanceof Function)) {
				return null;
			}
			Object[] jsArgs = new Object[args.length];
			for (int i = 0; i < args.length; i++) {
				jsArgs[i] = Context.javaToJS(args[i], this.scope, cx);
			}
			// The global scope serves as both the scope and this.
			Object result = ((Function) f).call(cx, this.scope, this.scope, jsArgs);
			// Undefined becomes null; anything else is converted back to a Java object.
			return result instanceof Undefined ? null : Context.jsToJava(result, Object.class);
		} finally {
			Context.exit();
		}
	}

	/** Drops the scope; init and loadScripts may start it again. */
	@Override
	public synchronized void dispose() {
		// The engine reference stays set.
		this.scope = null;
	}
}
