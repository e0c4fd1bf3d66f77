/*
 * Reads one entry from a ByteReader: two strings, a short, a long and two ints. It then builds a
 * Bounds holding the two ints as position, the given id and a type byte.
 */
package app.render;

public final class MapEntry {

   public final String title;
   public final int level;
   public final Bounds settings;
   public final String group;
   public final long players;
   public static byte[][] region;

   public MapEntry(ByteReader reader, byte flag, int id) {
      this.title = reader.readStringRaw();
      this.group = reader.readStringRaw();
      this.level = reader.readUnsignedShort();
      this.players = reader.readLong();
      int x = reader.readInt();
      int y = reader.readInt();
      this.settings = new Bounds(0);
      // The low three bits hold the type, bit 3 is set when the flag is 1.
      byte type = (byte)((byte)((byte)(this.settings.type & ~7) | 2) & ~8);
      this.settings.type = type;
      // For example, flag 1 gives type 2|8 = 10; any other flag leaves type 2.
      if(flag == 1) {
         this.settings.type = (byte)(type | 8);
      }

      this.settings.x = x;
      this.settings.y = y;
      this.settings.width = 0;
      this.settings.height = 0;
      this.settings.index = id;
   }
}
