package gamedata;

/** An entry of the game-data variate table. */
public interface DataEntry extends item.Record {
}
