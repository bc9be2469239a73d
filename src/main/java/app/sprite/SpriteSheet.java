package app.sprite;

/** A sprite sheet as the tile map sees it. */
public class SpriteSheet extends sheets.SpriteSheet {
}
