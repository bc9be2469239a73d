/*
 * Keeps the stack of shown forms and turns queued touches into control calls. dispatchTouch only
 * queues. paint drains the queue first, so events act before the frame is drawn. It then paints
 * forms bottom to top under a virtual-to-canvas scale, and the tips last so they sit above every
 * form. A press captures the control under it for its pointer id, and only that control gets the
 * pointer's later moves and release. createDialog builds forms from text layout files.
 */
package ui;

import addin.Addin;

import android.graphics.Canvas;

import app.resource.Graphics;
import app.resource.ResourceLoader;
import app.scene.TextView;

import game.engine.GameEngine;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

import tip.TipManager;

import widget.Pointer;
import widget.PointerListener;

/**
 * The UI system (addin slot 2): the shown forms, bottom to top, and the touch events queued for
 * them. Each frame paint first hands the queued events to the controls of the top form, then
 * paints the forms and the tips. Forms are laid out and touched in virtual-screen pixels.
 */
public class DataComponent extends Addin {

	/**
	 * Set by the constructor, so getInstance returns the most recently constructed component, or
	 * null before any is constructed.
	 */
	private static DataComponent instance;

	/**
	 * Copy-on-write iteration works on a snapshot, so a form shown or hidden during paint does not
	 * disturb the paint loop.
	 */
	private final List<Form> forms = new CopyOnWriteArrayList<Form>();
	/**
	 * Each entry is {code, x, y, a, b, pointerId}, as built by dispatchTouch.
	 */
	private final Queue<int[]> touches = new ConcurrentLinkedQueue<int[]>();
	/** The control each pointer pressed, which gets its drags and release. */
	private final Map<Integer, Control> captured = new ConcurrentHashMap<Integer, Control>();

	private GameEngine engine;

	public DataComponent() {
		instance = this;
	}

	@Override
	public void attach(GameEngine engine) {
		this.engine = engine;
	}

	public static DataComponent getInstance() {
		return instance;
	}

	void show(Form form) {
		// Showing a form that is already shown does nothing: it is neither moved to the top nor
		// reset.
		if (forms.contains(form)) {
			return;
		}
		if (!forms.isEmpty()) {
			// The current top is paused before the new form is pushed and then reset.
			forms.get(forms.size() - 1).pause();
		}
		forms.add(form);
		form.reset();
	}

	void hide(Form form) {
		// Only a form that was actually removed is paused; hiding a form that is not shown does
		// nothing.
		if (forms.remove(form)) {
			form.pause();
		}
	}

	boolean isShown(Form form) {
		return forms.contains(form);
	}

	/**
	 * Queues a touch: code 0 down, 2 move (a, b the deltas), 1 up, 6 a rectangle (a, b its width
	 * and height), in virtual coordinates.
	 */
	public void dispatchTouch(int code, int x, int y, int a, int b, int pointerId) {
		touches.add(new int[] {code, x, y, a, b, pointerId});
	}

	/** Drops the touches not yet delivered and every pressed control. */
	public void flush() {
		touches.clear();
		captured.clear();
	}

	/**
	 * Delivers the queued touches in order, then paints the shown forms and the tips, scaled from
	 * the virtual screen to the canvas. vsync is the engine's frame pacing and changes nothing here.
	 */
	public void paint(Graphics g, boolean vsync) {
		int[] e;
		// Touches are handled in arrival order until the queue is empty, including any added while
		// draining.
		while ((e = touches.poll()) != null) {
			deliver(e);
		}
		Canvas canvas = g.getCanvas();
		int saved = canvas.save();
		// For example, a canvas 1080 wide over a virtual width of 540 draws at 2x. save and
		// restoreToCount keep the scale from outlasting this call.
		canvas.scale((float) canvas.getWidth() / engine.getVirtualWidth(),
				(float) canvas.getHeight() / engine.getVirtualHeight());
		for (Form form : forms) {
			form.paint(g);
		}
		// Tips paint inside the scaled canvas, so their coordinates are virtual as well.
		TipManager.getInstance().paint(g);
		canvas.restoreToCount(saved);
	}

	private void deliver(int[] e) {
		int size = forms.size();
		// Only the top form can receive new presses and rectangles.
		Form top = size == 0 ? null : forms.get(size - 1);
		int code = e[0];
		// A rectangle acts as a tap at its centre. For example, x 10, y 20, width 30, height 40
		// taps (25, 40), sending a press and then a release to the control there without capturing
		// it.
		if (code == 6) {
			int cx = e[1] + e[3] / 2;
			int cy = e[2] + e[4] / 2;
			Control c = top == null ? null : top.controlAt(cx, cy);
			if (c != null) {
				send(c, 0, cx, cy);
				send(c, 1, cx, cy);
			}
			return;
		}
		Control target;
		// A press over no control captures nothing, so that pointer's moves and release are
		// dropped.
		if (code == 0) {
			target = top == null ? null : top.controlAt(e[1], e[2]);
			if (target != null) {
				captured.put(e[5], target);
			}
		} else if (code == 1) {
			// A release removes the capture so the pointer id starts fresh on its next press. Any
			// other code, such as 2, reads the capture without removing it.
			target = captured.remove(e[5]);
		} else {
			target = captured.get(e[5]);
		}
		if (target != null) {
			send(target, code, e[1], e[2]);
		}
	}

	private void send(Control control, int code, int x, int y) {
		Pointer pointer = new Pointer();
		pointer.set(x, y, code);
		// If the control declines, the event goes to its form, which records the cursor and calls
		// the pointer callback. A control in no form drops the event.
		if (!control.onPointer(pointer)) {
			Form form = control.getForm();
			if (form != null) {
				form.pointer(pointer);
			}
		}
	}

	/**
	 * Builds a form from the plain-text layout file of that name (data root first, then assets).
	 * Blank lines and lines starting with # are skipped. The first line is
	 * {@code form x y w h [argb]}; each further line adds a text view,
	 * {@code text x y w h [text]}, or one that closes the form when released,
	 * {@code close x y w h [text]}, with positions relative to the form. argb is hexadecimal.
	 */
	public Form createDialog(String name) {
		InputStream in = ResourceLoader.openAssetStream("", name);
		if (in == null) {
			throw new IllegalArgumentException("No dialog layout " + name);
		}
		Form form = null;
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (line.isEmpty() || line.startsWith("#")) {
					continue;
				}
				// The limit of 6 keeps everything after the height as one field, so text with
				// spaces survives whole. For example, "text 0 0 50 10 Hello world" gives f[5]
				// "Hello world". Fewer than five fields, or a non-numeric position, throws a
				// runtime exception.
				String[] f = line.split("\\s+", 6);
				int x = Integer.parseInt(f[1]);
				int y = Integer.parseInt(f[2]);
				int w = Integer.parseInt(f[3]);
				int h = Integer.parseInt(f[4]);
				if (f[0].equals("form")) {
					form = new Form(x, y, w, h);
					if (f.length > 5) {
						// Parsing as long accepts eight hex digits such as FF000000, which exceed
						// int. The cast keeps the low 32 bits, giving the same ARGB bits as an
						// int.
						form.setBackground((int) Long.parseLong(f[5], 16));
					}
				} else {
					// Each control line is added to the form from the most recent form line, so a
					// form line has to come before its controls.
					TextView view = new TextView(x, y, w, h);
					view.setText(f.length > 5 ? f[5] : null);
					if (f[0].equals("close")) {
						// Captures the form in effect now, so each close view closes the form it
						// was declared under.
						final Form owner = form;
						view.addReleaseListener(new PointerListener() {

							@Override
							public void onPointer(Object source, Pointer pointer) {
								owner.close();
							}
						});
					}
					form.add(view);
				}
			}
			reader.close();
		} catch (IOException e) {
			throw new IllegalStateException("Cannot read dialog layout " + name, e);
		}
		return form;
	}

	@Override
	public void dispose() {
		// Forms are dropped without being paused or closed; flush then clears the queued touches
		// and captures.
		forms.clear();
		flush();
	}
}
