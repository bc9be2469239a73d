package addins;

/** The engine addin base, under the name the timer addin extends. */
public abstract class Addin extends addin.Addin {
}
