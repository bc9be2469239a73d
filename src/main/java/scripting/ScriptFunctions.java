package scripting;

/** The table of native functions the engine hands to the game-script addin. */
public class ScriptFunctions {
}
