/*
 * A dialog whose page becomes its form. Release listeners on chosen text views switch the session
 * to state 0, but only while the form is shown. The setForm variants store only the page.
 */
package state;

import app.scene.TextView;

import game.engine.Session;

import ui.Control;
import ui.Form;
import ui.Panel;
import ui.TextBuffer;

import widget.Pointer;
import widget.PointerListener;

/**
 * A dialog that only shows: its page, content, face, timer and style are parts of its form, filled
 * by the game. A release on one of its click controls ends it and returns to play.
 */
public class NoInteractiveDialogState extends DialogState {

	/**
	 * One listener is shared by every click control. The shown check means a release arriving
	 * after the form is hidden changes nothing.
	 */
	private final PointerListener closer = new PointerListener() {
		@Override
		public void onPointer(Object source, Pointer event) {
			if (form != null && form.isShown()) {
				Session.current().changeState(0);
			}
		}
	};

	/**
	 * Each given view gets the same listener; passing no views adds nothing.
	 */
	public void setClickControls(TextView... controls) {
		for (TextView control : controls) {
			control.addReleaseListener(closer);
		}
	}

	/**
	 * Only the page is kept as the form; pageX and the other arguments are not stored.
	 */
	public void setForm(int pageX, Form page, Panel content, TextBuffer face) {
		form = page;
	}

	public void setFormWithTimer(int pageX, Form page, Panel content, TextBuffer face, TextBuffer timer) {
		form = page;
	}

	public void setFormWithStyle(int pageX, Form page, Panel content, TextBuffer face, TextBuffer timer,
			Control style) {
		form = page;
	}
}
