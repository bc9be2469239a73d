/*
 * Shop dialog whose form is found from the goods control; its face, when it is a text view, shows
 * the total price.
 */
package state;

import app.scene.TextView;

import ui.Control;

/**
 * The shop dialog: shows the form that holds the goods control; a text face shows the price of
 * the chosen quantity.
 */
public class ShoppingState extends DialogState {

	/**
	 * The form is the root of the content's panels, or null if it is in none. For example,
	 * quantity 3 at price 40 shows 120.
	 */
	public void setForm(Control content, Control face, int quantity, int price) {
		form = content.getForm();
		if (face instanceof TextView) {
			((TextView) face).setText(String.valueOf(quantity * price));
		}
	}
}
