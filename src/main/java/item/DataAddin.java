package item;

/** A game variate as the save archive reads and writes it. */
public class DataAddin extends gamedata.DataRecord {
}
