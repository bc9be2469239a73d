package setup;

/** The host object the engine hands to the game-script addin. */
public class ScriptHost {
}
