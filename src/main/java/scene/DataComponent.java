/*
 * Reads one 12-byte scene entry, 1+2+2+1+2+2+2 bytes, into immutable fields, then applies it to a
 * character. place sets position and facing for every type.
 */
package scene;

import actor.GameCharacter;

import java.io.DataInputStream;

/**
 * One entry of a scene's component file: a start point, a scene actor, the player of a new game,
 * or an actor that follows the player.
 */
public class DataComponent {

	/**
	 * These values are the meanings of the type byte read first from each record.
	 */
	public static final byte START = 0;
	public static final byte ACTOR = 1;
	public static final byte PLAYER = 2;
	public static final byte FOLLOWER = 3;

	public final byte type;
	public final short x;
	public final short y;
	public final byte facing;
	public final short kind;
	public final short look;
	public final short speed;

	/** Reads byte type, short x, short y, byte facing, short kind, short look, short speed. */
	public DataComponent(DataInputStream in) throws Exception {
		type = in.readByte();
		x = in.readShort();
		y = in.readShort();
		facing = in.readByte();
		kind = in.readShort();
		look = in.readShort();
		speed = in.readShort();
	}

	/**
	 * Puts the character where this entry says, facing its way; an actor or player entry also
	 * gives it its speed.
	 */
	public void place(GameCharacter character) {
		character.setPosition(x, y);
		// The second argument is passed as false on every placement.
		character.setFacing(facing, false);
		// Every type except START copies its speed, FOLLOWER included.
		if (type != START) {
			character.attributes[GameCharacter.SPEED] = speed;
		}
	}
}
