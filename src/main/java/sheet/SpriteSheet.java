package sheet;

/** A sprite sheet as sprite data and fonts see it; a tile map can use it too. */
public class SpriteSheet extends app.sprite.SpriteSheet {
}
