package guide;

import addin.Addin;

/** The guide addin (slot 13); scripts reach it through the engine's getGuideAddin(). */
public class Registry extends Addin {
}
