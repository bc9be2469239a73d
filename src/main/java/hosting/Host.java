package hosting;

/** What an addin is configured from: the side that builds the addins. */
public interface Host {
}
