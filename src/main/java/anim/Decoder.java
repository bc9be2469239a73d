package anim;

/** The image of an animation frame. */
public class Decoder {
}
