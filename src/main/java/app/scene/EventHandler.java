package app.scene;

/** The handler a SceneBase hands on from dispatch to handle. */
public class EventHandler {
}
