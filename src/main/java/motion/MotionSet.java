/*
 * Loads every motion record from one resource stream when the engine attaches the addin, and keeps
 * them in a jagged array indexed by id and then variant. getMotions is only usable after a
 * successful attach, and dispose drops the whole table.
 */
package motion;

import addin.Addin;

import app.resource.ResourceLoader;

import game.engine.GameEngine;

import java.io.DataInputStream;
import java.io.InputStream;

/**
 * The table of motions (engine addin 8): per id, one motion per variant. It is read when the addin
 * is attached, from the file named by token 6 under prefix 6.
 */
public class MotionSet extends Addin {

	private Motion[][] motions;

	/** Layout: short idCount, then per id: short variantCount, variantCount × motion record. */
	@Override
	public void attach(GameEngine engine) {
		try {
			// The resource name is built into a fresh StringBuilder and opened as a stream.
			InputStream is = ResourceLoader.openStream(ResourceLoader.appendMotionsName(new StringBuilder()).toString());
			DataInputStream in = new DataInputStream(is);
			// An array row is created from its count before that row's records are read, so the
			// stream must hold exactly the layout order.
			motions = new Motion[in.readShort()][];
			for (int i = 0; i < motions.length; i++) {
				motions[i] = new Motion[in.readShort()];
				for (int k = 0; k < motions[i].length; k++) {
					motions[i][k] = new Motion();
					motions[i][k].read(in);
				}
			}
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public Motion[] getMotions(int id) {
		return motions[id];
	}

	@Override
	public void dispose() {
		motions = null;
	}
}
