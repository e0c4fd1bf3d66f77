package app.render;

/**
 * A world-map element's text label: the lines are laid out in width x height with the font of
 * fontType (one of the three map font sizes).
 */
public final class MapLabel {
   public String text;
   public int width;
   public int height;
   public ComponentType fontType;
}
