package app.render;

import java.util.zip.Inflater;

import app.core.Bootstrap;

/**
 * Unpacks cache containers: a type byte (0 stored, 1 bzip2, otherwise
 * gzip), the stored size, for compressed data the unpacked size, then
 * the payload.
 */
public abstract class Gzip {

    public static Archive archive;
    public static DownloadChunk decoder;

    static {
        // Reading the field forces Bootstrap to be initialised before this class is used.
        Bootstrap.INSTANCE.getClass();
    }

    /**
     * Returns the unpacked payload of a container. Throws a
     * {@link RuntimeException} on a negative size, a missing gzip header
     * or a failed inflate.
     */
    public static final byte[] decompress(byte[] bb) {
        PacketBuffer packet = new PacketBuffer(bb);
        int compressionType = packet.readUnsignedByte();
        int compressedSize = packet.readInt();
        // A negative size is rejected before any array is allocated.
        if (compressedSize < 0)
            throw new RuntimeException();
        if (compressionType == 0) {
            byte[] r = new byte[compressedSize];
            packet.readBytes(compressedSize, r);
            return r;
        }
        int uncompressedSize = packet.readInt();
        if (uncompressedSize < 0)
            throw new RuntimeException();
        byte[] dst = new byte[uncompressedSize];
        if (compressionType == 1) {
            RenderState d = Bzip2.state;
            // The bzip2 state is shared, so concurrent calls run one at a time. Clearing input and
            // output afterwards drops the references to the caller's buffers.
            synchronized (d) {
                // The compressed data starts after the 9-byte header.
                d.input = bb;
                d.inputPos = 9;
                d.output = dst;
                d.outputPos = 0;
                d.outputLength = uncompressedSize;
                d.bitBuffer = 0;
                d.bitCount = 0;
                Bzip2.decompress(d);
                d.input = null;
                d.output = null;
            }
        } else {
            SessionData holder = ArchiveBase.inflaterHolder;
            // These are the gzip magic bytes 0x1F 0x8B; -117 is 0x8B as a signed byte.
            if (packet.buffer[packet.position] != 31 || packet.buffer[packet.position + 1] != -117)
                throw new RuntimeException("");
            Inflater inf = (Inflater) holder.data;
            // The inflater is created once in raw mode and kept in the holder. Raw mode does not
            // parse the gzip header, so it is skipped by hand below.
            if (inf == null)
                inf = (Inflater) (holder.data =
                        new Inflater(true));
            try {
                // Skip the 10-byte gzip header and the 8-byte trailer.
                inf.setInput(packet.buffer,
                        packet.position + 10,
                        packet.buffer.length - packet.position - 10 - 8);
                inf.inflate(dst);
            } catch (Exception e) {
                // Resetting before rethrowing leaves the kept inflater usable for the next call.
                inf.reset();
                throw new RuntimeException("");
            }
            inf.reset();
        }
        return dst;
    }
}
