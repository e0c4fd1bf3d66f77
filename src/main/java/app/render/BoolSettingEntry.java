/*
 * Component holding one boolean and the slot it writes into a ConfigDefinition2's enabledFlags.
 */
package app.render;

public final class BoolSettingEntry extends Component {
   public static int activeCount;
   public boolean value;
   public int slot;
   public static DownloadChunk sprite;

   @Override
   public final void apply(ConfigDefinition2 config) {
      // Writes only when the value differs; slot must be below the array's length.
      if (config.enabledFlags[this.slot] != this.value) {
         config.enabledFlags[this.slot] = this.value;
      }

   }

   @Override
   public final void read(ByteReader buffer) {
      this.slot = buffer.readUnsignedShort();
      this.value = buffer.readUnsignedByte() == 1;
   }
}
