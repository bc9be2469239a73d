package widget;

/** The arguments of a pause event: the form stopped being the top shown form. */
public class PauseEvent {
}
