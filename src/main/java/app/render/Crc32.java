package app.render;

/**
 * CRC-32 over a slice of a byte array, from the table ByteReader builds.
 */
public final class Crc32 {

    /** Covers data[start] up to data[end - 1]. */
    public static int compute(int start, int end, byte[] data) {
        int crc = -1;
        for (int i = start; i < end; i++) {
            crc = crc >>> 8 ^ ByteReader.crcTable[(crc ^ data[i]) & 0xFF];
        }
        return ~crc;
    }
}
