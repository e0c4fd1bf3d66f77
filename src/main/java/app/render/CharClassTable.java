package app.render;

/**
 * The zone that the zone-update packets address: baseX is its first tile column in the scene
 * (the row is Interpolator.instance.offset); each packet adds its 0..7 offset to it.
 */
public final class CharClassTable {
   public static final CharClassTable current = new CharClassTable();
   public int baseX;
}
