/*
 * Reads an id from a buffer; render then removes that key from the config's entries and clears its
 * values.
 */
package app.render;

public final class VarpDefinition extends LayoutBase {
    public int id;

    @Override
    public final void handleEvent(PacketBuffer buf) {
        this.id = buf.readUnsignedShort();
        buf.readUnsignedByte();
        // A 255 here ends the record; any other byte is stepped back over and read as the first of
        // an eight-byte long, which is then discarded.
        int stop = buf.readUnsignedByte();

        if (stop != 255) {
            --buf.position;
            buf.readLong();
        }
    }

    @Override
    public final void render(ConfigDefinition config) {
        int key = this.id;
        config.entries.remove(key);
        config.values = null;
    }
}
