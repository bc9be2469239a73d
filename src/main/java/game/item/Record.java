/*
 * Extends item.Record with a load method that reads from the stream and returns a Record.
 */
package game.item;

import java.io.DataInputStream;

/** A record of the game data file that reads itself from the file's stream. */
public interface Record extends item.Record {

	Record load(DataInputStream dis) throws Exception;
}
