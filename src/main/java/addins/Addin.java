package addins;

public abstract class Addin extends addin.Addin {
}
