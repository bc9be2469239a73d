/*
 * Moves a character through a queue of target points, taking one clamped step per update and
 * facing the main direction of each step. moveTo appends a point and sets the character moving.
 * update walks towards the head point and drops it on arrival; when the map blocks the next
 * position, it stops the character and empties the queue. Each step also queues the leader's
 * previous position on every bound follower, so followers trail one step behind.
 */
package actor;

import app.animation.TileMap;

import inventory.Actor;
import inventory.Pools;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A character that walks: it goes through its queued actions (points in map pixels) at its speed,
 * turns the way it walks, and leaves its steps to the characters bound to follow it.
 */
public class GameCharacter extends Actor {

	/** Queued points, x and y in turn; the first one is walked to. */
	private short[] actions = new short[8];
	/**
	 * Counts shorts, not points, so it is always even: three queued points give 6.
	 */
	private int actionLength;
	private boolean moving;
	private List<GameCharacter> followers = new ArrayList<GameCharacter>();

	/** Starts the character afresh as the given kind and look, at 0,0. */
	public void create(short kind, short look) {
		attributes = new short[11];
		attributes[KIND] = kind;
		attributes[LOOK] = look;
		values = new int[16];
		ids = new int[0];
		states = new int[0];
		actionLength = 0;
		moving = false;
	}

	/** Queues a point to walk to and sets off. */
	public void moveTo(int x, int y) {
		// The array starts at 8 shorts (four points) and doubles when full, so a whole point
		// always fits after this check.
		if (actionLength == actions.length) {
			short[] grown = new short[actions.length * 2];
			System.arraycopy(actions, 0, grown, 0, actionLength);
			actions = grown;
		}
		actions[actionLength++] = (short) x;
		actions[actionLength++] = (short) y;
		moving = true;
	}

	/** Sets the facing, and with withFollowers that of the characters following it too. */
	public void setFacing(byte facing, boolean withFollowers) {
		attributes[FACING] = facing;
		if (withFollowers) {
			for (GameCharacter follower : followers) {
				follower.setFacing(facing, true);
			}
		}
	}

	public void stopMoving() {
		moving = false;
	}

	public void clearActions() {
		actionLength = 0;
	}

	/** Makes the character walk after this one, step by step. */
	public void bind(GameCharacter follower) {
		followers.add(follower);
	}

	public void clearBindingObjects() {
		followers.clear();
	}

	/**
	 * One frame: buffs, then one step towards the first queued point unless the map blocks it. A
	 * character without speed drops its actions.
	 */
	public void update(TileMap map) {
		updateBuffs();
		int speed = attributes[SPEED];
		// Emptying the queue here makes the check below stop the character and return at once.
		if (speed <= 0) {
			clearActions();
		}
		if (!moving || actionLength == 0) {
			moving = false;
			return;
		}
		int x = getX();
		int y = getY();
		// Each axis is clamped to plus or minus speed: from 10,10 towards 13,4 at speed 2 the step
		// is +2,-2, landing on 12,8.
		int dx = Math.max(-speed, Math.min(speed, actions[0] - x));
		int dy = Math.max(-speed, Math.min(speed, actions[1] - y));
		if (map.isBlocked(x + dx, y + dy, false)) {
			stopMoving();
			clearActions();
			return;
		}
		// Ties go to the horizontal facing, 2 for negative dx and 3 otherwise; vertical steps use
		// 0 for negative dy and 1 otherwise.
		if (Math.abs(dx) >= Math.abs(dy)) {
			attributes[FACING] = (short) (dx < 0 ? 2 : 3);
		} else {
			attributes[FACING] = (short) (dy < 0 ? 0 : 1);
		}
		setPosition((short) (x + dx), (short) (y + dy));
		for (GameCharacter follower : followers) {
			// Followers get this character's position from before the step, not the new one.
			follower.moveTo(x, y);
		}
		// Only an exact hit removes the head point, shifting the rest of the queue down two
		// places.
		if (x + dx == actions[0] && y + dy == actions[1]) {
			actionLength -= 2;
			System.arraycopy(actions, 2, actions, 0, actionLength);
		}
	}

	/** Walking flag and the queued points. */
	@Override
	public void readExtended(DataInputStream in) throws Exception {
		boolean walking = in.readBoolean();
		actionLength = 0;
		for (int n = in.readShort(); n > 0; n--) {
			moveTo(in.readShort(), in.readShort());
		}
		// Set after the loop because moveTo turns moving on whenever it queues a point.
		moving = walking;
	}

	@Override
	public void writeExtended(DataOutputStream out) throws Exception {
		out.writeBoolean(moving);
		// Written as a point count, half of actionLength, then every short, which is what
		// readExtended rebuilds through moveTo.
		out.writeShort(actionLength / 2);
		for (int i = 0; i < actionLength; i++) {
			out.writeShort(actions[i]);
		}
	}

	/** Drops the character's state and hands it back to the pool. */
	@Override
	public void dispose() {
		super.dispose();
		actionLength = 0;
		moving = false;
		followers.clear();
		Pools.free(this);
	}
}
