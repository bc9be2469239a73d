/*
 * Callbacks that a loader drives in order: setLoadType and progress, then onLoadFinished and
 * onLoaded, or else onFailed. Extra handlers are registered by key.
 */
package load;

import actor.GameCharacter;
import events.Decoder;

/**
 * Follows a game load: progress (as a Decoder), then finished and loaded with the player, or
 * failed. Load codes: 0 new game, 1 continued game, 2 scene switch.
 */
public interface GameLoadListener extends Decoder {

	void addExtraHandler(String handlerKey);

	void setLoadType(int type);

	void onLoadFinished();

	void onLoaded(int code, GameCharacter player);

	void onFailed();

	void dispose();
}
