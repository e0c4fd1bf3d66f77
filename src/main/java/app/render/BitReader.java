/*
 * Reads a byte buffer either bit by bit or as bytes offset by keys from the attached Message
 * decoder. byteToBitPosition switches the caller to bit reads and alignToByte switches back.
 * initDecoder must run before any decoded read.
 */
package app.render;

import app.render.codec.Message;

public final class BitReader extends PacketBuffer {

    /**
     * This is an absolute bit offset used only by readBits, and bit 0 of each byte is its most
     * significant bit.
     */
    public int bitPosition;
    public Message decoder;

    public BitReader() {
        super(500);
    }

    public BitReader(int capacity) {
        super(capacity);
    }

    public final void alignToByte() {
        // This rounds up, so a partly read byte is skipped: bitPosition 9 gives position 2.
        position = (bitPosition + 7) / 8;
    }

    public final void byteToBitPosition() {
        bitPosition = position * 8;
    }

    public final boolean readFlag() {
        // Peeks at the next byte; neither the position nor the decoder advances
        byte b = buffer[position];
        Message d = decoder;
        if (d.remaining == 0) {
            d.init();
            d.remaining = 256;
        }
        int index = d.remaining - 1;
        // The flag is set when the byte minus the key at table[remaining - 1], taken as 0..255, is
        // 128 or more.
        return (b - ((int[]) d.table)[index] & 0xFF) >= 128;
    }

    public final void initDecoder(int[] keys) {
        decoder = new Message(keys);
    }

    public final int readBits(int numBits) {
        int startByte = bitPosition >> 3;
        int bitsLeft = 8 - (bitPosition & 7);
        int result = 0;
        bitPosition += numBits;
        while (numBits > bitsLeft) {
            // Bits come most significant first: 3 bits read at bitPosition 6 take the low 2 bits
            // of one byte shifted left 1, then the top bit of the next.
            result += (buffer[startByte++] & BIT_MASKS[bitsLeft]) << (numBits -= bitsLeft);
            bitsLeft = 8;
        }
        if (bitsLeft == numBits) {
            result += buffer[startByte++] & BIT_MASKS[bitsLeft];
        } else {
            result += buffer[startByte] >> bitsLeft - numBits & BIT_MASKS[numBits];
        }
        return result;
    }

    public final int readDecodedByte() {
        return (buffer[position++] - decoder.getSymbol()) & 0xFF;
    }

    public final int readDecodedShort() {
        int first = (buffer[position++] - decoder.getSymbol()) & 0xFF;
        // Values under 128 take one byte. Otherwise the high bit is dropped and a second byte
        // follows, so decoded 0x81 then 0x02 gives 258.
        if (first < 128) return first;
        return ((first - 128 << 8) + (buffer[position++] - decoder.getSymbol() & 0xFF));
    }

    /**
     * Entry n has the low n bits set and entry 32 has all bits set, so numBits may be 0 to 32.
     */
    public static final int[] BIT_MASKS = new int[] {0, 1, 3, 7, 15, 31, 63, 127, 255, 511, 1023, 2047, 4095, 8191, 16383, 32767, 65535, 131071, 262143, 524287, 1048575, 2097151, 4194303, 8388607, 16777215, 33554431, 67108863, 134217727, 268435455, 536870911, 1073741823, Integer.MAX_VALUE, -1};
}
