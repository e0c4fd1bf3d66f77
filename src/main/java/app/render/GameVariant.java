/*
 * Enumerates game variants, each with a numeric code returned by getCode and a lowercase name
 * matching its constant.
 */
package app.render;

public enum GameVariant implements CodedEnum {

   runescape(0, "runescape"),
   stellardawn(1, "stellardawn"),
   game3(2, "game3"),
   game4(3, "game4"),
   game5(4, "game5"),
   oldscape(5, "oldscape");

   public final int id;
   public final String name;

   private GameVariant(int id, String name) {
      this.name = name;
      this.id = id;
   }

   @Override
   public final int getCode() {
      return this.id;
   }
}
