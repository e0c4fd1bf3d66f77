package app.render;

/**
 * The byte buffer under the name the packet code uses; every read and write is ByteReader's.
 */
public class PacketBuffer extends ByteReader {

    public PacketBuffer(int initialSize) {
        super(initialSize);
    }

    public PacketBuffer(byte[] data) {
        super(data);
    }

    public PacketBuffer() {
    }
}
