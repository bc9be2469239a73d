package anim;

/** The action an animation frame belongs to, compared by identity. */
public class FrameAction {
}
