/*
 * Writes this configuration to a PacketBuffer as one fixed-layout record: a leading byte 9, the
 * set fields interleaved with zero bytes, zero shorts, a zero medium and empty strings for slots
 * left blank, then each item id as a big-endian int, a zero int and two empty strings.
 */
package app.render;

public final class ConfigData extends LinkNode {

    public boolean locked;

    public int[] itemIds;

    public int rowCount;

    public int columnCount;

    public int padding;

    public int defaultValue;

    public int alignment;

    public int spacing;

    public int anchorMode;

    public int pageId;



    public final void writeTo(PacketBuffer buf) {
        buf.writeByte(9);
        buf.writeByte(pageId);
        buf.writeByte(locked ? 1 : 0);
        buf.writeShortOrderA(columnCount);
        buf.writeByte(rowCount);
        buf.writeByte(defaultValue);
        buf.writeByte(anchorMode);
        buf.writeByte(alignment);
        buf.writeByte(0);
        buf.writeShortOrderA(spacing);
        buf.writeByte(padding);
        buf.writeMediumBigEndian(0);
        buf.writeShortOrderA(0);
        buf.writeEmptyString();
        buf.writeEmptyString();
        buf.writeEmptyString();
        buf.writeEmptyString();
        buf.writeByte(0);
        buf.writeShortOrderA(0);
        buf.writeEmptyString();
        buf.writeEmptyString();
        buf.writeByte(0);
        buf.writeByte(0);
        // No count precedes the ids, and a null itemIds throws a NullPointerException here.
        for (int i = 0; i < itemIds.length; i++) {
            buf.writeIntBigEndian(itemIds[i]);
        }
        buf.writeIntBigEndian(0);
        buf.writeEmptyString();
        buf.writeEmptyString();
    }
}
