package app.render;

/**
 * Camera pitch (set by the camera update in EntityModel, eased by CacheFiles.resetFiles), and the
 * client script decoder.
 */
public class ChatState {
   public static int cameraPitch;

   /**
    * A client script: its name, then the ops (a short opcode, then a string for op 3, an int for
    * the other ops below 100 except 21, 38 and 39, and a byte otherwise). The last two bytes give
    * the length of the switch tables before them, and twelve bytes before those hold the op count
    * and the int/string local and argument counts.
    */
   public static SpriteSet parse(byte[] data) {
      SpriteSet script = new SpriteSet();
      ByteReader in = new ByteReader(data);
      in.position = data.length - 2;
      int switchLength = in.readUnsignedShort();
      int end = data.length - 2 - switchLength - 12;
      in.position = end;
      int count = in.readInt();
      script.frames = in.readUnsignedShort();
      script.baseWidth = in.readUnsignedShort();
      script.baseHeight = in.readUnsignedShort();
      script.pieceCount = in.readUnsignedShort();
      int tableCount = in.readUnsignedByte();
      if (tableCount > 0) {
         script.images = new NodeHashTable[tableCount];
         for (int t = 0; t < tableCount; ++t) {
            int entries = in.readUnsignedShort();
            // Power-of-two buckets, at least as many as entries.
            int buckets = 1;
            while (buckets < entries) {
               buckets <<= 1;
            }
            NodeHashTable table = script.images[t] = new NodeHashTable(buckets);
            for (int e = 0; e < entries; ++e) {
               int key = in.readInt();
               table.addNode(new IntNode(in.readInt()), (long) key);
            }
         }
      }
      in.position = 0;
      script.name = in.readNullableString();
      script.widths = new int[count];
      script.heights = new int[count];
      script.labels = new String[count];
      for (int i = 0; in.position < end; ++i) {
         int opcode = script.widths[i] = in.readUnsignedShort();
         if (opcode == 3) {
            script.labels[i] = in.readStringRaw();
         } else if (opcode < 100 && opcode != 21 && opcode != 38 && opcode != 39) {
            script.heights[i] = in.readInt();
         } else {
            script.heights[i] = in.readUnsignedByte();
         }
      }
      return script;
   }
}
