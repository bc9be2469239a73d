package widget;

/** The arguments of a form action (reset, close). */
public class ActionEvent {
}
