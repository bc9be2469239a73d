/*
 * Extends TextView with two per-frame animations driven from paint: a path ticked by a StepHandler
 * and a countdown ticked by a CountdownHandler. moveAlong and countdown only install a handler,
 * and each handler is built with the view itself. The package-private position, content and finish
 * methods are the view's side of that work. Both handler fields are volatile and read once per
 * paint, so a handler cleared elsewhere is either ticked whole or skipped.
 */
package app.scene;

import app.resource.Graphics;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import motion.MotionPath;

/**
 * A text view that is ticked once per painted frame. It can step along a motion path, one offset
 * per tick, and hold a step until a countdown reaches its index; the ends are finished on the
 * main thread.
 */
public class AnimatedView extends TextView {

	public static final String PATH_FINISHED = "pathFinished";
	public static final String COUNTDOWN_FINISHED = "countdownFinished";

	/** Tells a step listener of an event of this view. */
	final class Notifier {
		void publish(String event, StepListener listener) {
			listener.onStep(AnimatedView.this, event);
		}
	}

	/**
	 * Set to -1 by each moveAlong; paint ticks the path only while this is below the offset count.
	 */
	int stepIndex;
	String pendingContent;
	float pathScaleX = 1f;
	float pathScaleY = 1f;
	final List<StepListener> pendingSteps = new CopyOnWriteArrayList<StepListener>();

	private final Notifier notifier = new Notifier();
	private final TickEvent tickEvent = new TickEvent();
	private volatile StepHandler path;
	private volatile TickCallback countdown;
	private int left;
	private int top;

	public AnimatedView(int x, int y, int width, int height) {
		super(x, y, width, height);
	}

	/**
	 * Moves the view from where it is along the path, its offsets scaled; at the end the view
	 * shows content (unless null) and previous is told PATH_FINISHED.
	 */
	public void moveAlong(MotionPath motion, float scaleX, float scaleY, String content, StepListener previous) {
		left = x;
		top = y;
		stepIndex = -1;
		pathScaleX = scaleX;
		pathScaleY = scaleY;
		pendingContent = content;
		path = new StepHandler(this, motion, previous);
	}

	/**
	 * Holds step until index ticks have passed; then the view shows the entry's content and step
	 * is told COUNTDOWN_FINISHED.
	 */
	public void countdown(CountdownEntry entry, int index, StepListener step) {
		if (step != null) {
			pendingSteps.add(step);
		}
		// A new countdown replaces any countdown still running.
		countdown = new CountdownHandler(this, entry, index, step);
	}

	void setContent(String content) {
		if (content != null) {
			setText(content);
		}
	}

	int getLeft() {
		return left;
	}

	int getTop() {
		return top;
	}

	void setPositionX(int x) {
		this.x = x;
	}

	void setPositionY(int y) {
		this.y = y;
	}

	/** Ends the path; the frame to go back to is always FrameBase.DEFAULT, the view's only look. */
	void finishPath(FrameBase frame) {
		path = null;
	}

	/** Ends the countdown, back in FrameBase.DEFAULT like finishPath. */
	void finishCountdown(FrameBase frame) {
		countdown = null;
	}

	/**
	 * Notifies the step at once, on the calling thread.
	 */
	void schedule(StepListener step) {
		step.onStep(this, COUNTDOWN_FINISHED);
	}

	Notifier getNotifier() {
		return notifier;
	}

	/** Ticks the path until its end has been reached, and the countdown, then paints the text. */
	@Override
	public void paint(Graphics g) {
		StepHandler p = path;
		// Once stepIndex reaches the offset count the path is no longer ticked, though path stays
		// set until finishPath clears it.
		if (p != null && stepIndex < p.source.getXOffsets().length) {
			p.onTick(this, tickEvent);
		}
		TickCallback c = countdown;
		if (c != null) {
			c.onTick(this, tickEvent);
		}
		// The text is painted last, so a move or new content from this tick shows in the same
		// frame.
		super.paint(g);
	}
}
