package app.render;

/**
 * A decoded record that changes a config (or a node's links) once read. Also reads the
 * parameter tables of definitions (opcode 249).
 */
public abstract class Component {
   public static int checkboxHeight;
   public static int startupValue;

   public abstract void read(ByteReader buffer);

   // Records that change a config override this; the others leave configs alone.
   public void apply(ConfigDefinition2 config) {
   }

   // Records that attach to a node override this; the others attach nothing.
   public void attachTo(Node node) {
   }

   /**
    * A count byte, then per entry a byte (1 for a string), a 3-byte key and the value. Entries
    * are added to the given table, which is made when null.
    */
   public static NodeHashTable readConfig(ByteReader buffer, NodeHashTable table) {
      int count = buffer.readUnsignedByte();
      if (table == null) {
         int capacity = 1;
         while (capacity < count) {
            capacity <<= 1;
         }
         table = new NodeHashTable(capacity);
      }

      for (int i = 0; i < count; ++i) {
         boolean isString = buffer.readUnsignedByte() == 1;
         int key = buffer.readUnsignedByte() << 16 | buffer.readUnsignedByte() << 8 | buffer.readUnsignedByte();
         LinkNode node;
         if (isString) {
            node = new StringNode(buffer.readStringRaw());
         } else {
            node = new IntNode(buffer.readInt());
         }
         table.addNode(node, (long) key);
      }
      return table;
   }

   public static final class StringNode extends LinkNode {
      public String value;

      public StringNode(String value) {
         this.value = value;
      }
   }
}
