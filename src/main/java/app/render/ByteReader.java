package app.render;

import java.math.BigInteger;

public class ByteReader extends LinkNode {

    // Bit-reversed CRC-32 lookup table (reflected polynomial 0xEDB88320)
    public static final int[] crcTable = new int[256];
    public static final long[] crc64Table;

    static {
        for (int i = 0; i < 256; i++) {
            int entry = i;
            for (int j = 0; j < 8; j++) {
                if ((entry & 1) == 1) {
                    entry = entry >>> 1 ^ 0xEDB88320;
                } else {
                    entry >>>= 1;
                }
            }
            crcTable[i] = entry;
        }

        // CRC-64/ECMA table (reflected polynomial 0xC96C5795D7870F42)
        crc64Table = new long[256];
        for (int i = 0; i < 256; i++) {
            long cs = i;
            for (int j = 0; j < 8; j++) {
                if ((cs & 1L) == 1L) {
                    cs = cs >>> 1 ^ 0xC96C5795D7870F42L;
                } else {
                    cs >>>= 1;
                }
            }
            crc64Table[i] = cs;
        }
    }

    /** Current read/write position within the buffer. */
    public int position;
    /** Underlying byte array. */
    public byte[] buffer;

    /** Allocates an output buffer of the given capacity. */
    public ByteReader(int initialSize) {
        buffer = ComponentType.takeBuffer(initialSize, false);
        position = 0;
    }

    /** Wraps the given array as an input buffer. */
    public ByteReader(byte[] data) {
        buffer = data;
        position = 0;
    }

    /** Reads a smart-encoded signed int, offset by -1 (0 maps to -1). */
    public final int readSmartSigned() {
        if ((buffer[position] & 0xFF) < 128) {
            return readUnsignedByte() - 1;
        }
        return readUnsignedShort() - 32769;
    }

    /** Reads a null-terminated C-string (expects a leading 0 sentinel byte). */
    public final String readCString() {
        byte[] buf = buffer;
        int sentinel = position++;
        if (buf[sentinel] != 0) {
            throw new IllegalStateException("");
        }
        sentinel = position;
        while (buffer[position++] != 0) {
            // scan to the null terminator
        }
        int len = position - sentinel - 1;
        return len == 0 ? "" : ScriptCommands.decodeString(sentinel, len, buffer);
    }

    /** Reads a null-terminated string (no length prefix). */
    public final String readStringRaw() {
        int start = position;
        while (buffer[position++] != 0) {
            // scan to the null terminator
        }
        int len = position - start - 1;
        return len == 0 ? "" : ScriptCommands.decodeString(start, len, buffer);
    }

    /** Reads a nullable C-style string: returns null if the next byte is 0, otherwise reads the string. */
    public final String readNullableString() {
        byte[] buf = buffer;
        if (buf[position] == 0) {
            position++;
            return null;
        }
        return readStringRaw();
    }

    /**
     * Reads a variable-length integer: 1 byte if value is 0..127,
     * 2 bytes otherwise (value - 32768).
     */
    public final int readSmartUnsigned() {
        if ((buffer[position] & 0xFF) < 128) {
            return readUnsignedByte();
        }
        return readUnsignedShort() - 32768;
    }

    /** Reads an unsigned byte (0-255). */
    public final int readUnsignedByte() {
        return buffer[position++] & 0xFF;
    }

    /** Reads an unsigned byte with A-transform: subtract 128, mask to 8 bits. */
    public final int readUnsignedByteA() {
        return buffer[position++] - 128 & 0xFF;
    }

    /** Reads an unsigned byte with negation: two's-complement negate, mask to 8 bits. */
    public final int readUnsignedByteNegated() {
        return 0 - buffer[position++] & 0xFF;
    }

    /** Reads an unsigned byte with C-transform: 128 - value, mask to 8 bits. */
    public final int readUnsignedByteC() {
        return 128 - buffer[position++] & 0xFF;
    }

    /** Reads a 32-bit integer in mixed-endian A-order. */
    public final int readIntOrderA() {
        int p = position;
        position += 4;
        byte[] buf = buffer;
        return  (buf[p + 3] & 0xFF) << 16 | (buf[p] & 0xFF) << 8
               | (buf[p + 1] & 0xFF) | (buf[p + 2] & 0xFF) << 24;
    }

    /** Reads a 32-bit integer in little-endian order. */
    public final int readIntLittleEndian() {
        int p = position;
        position += 4;
        byte[] buf = buffer;
        return (buf[p] & 0xFF) | (buf[p + 1] & 0xFF) << 8
            | (buf[p + 2] & 0xFF) << 16 | (buf[p + 3] & 0xFF) << 24;
    }

    /** Reads a 32-bit integer in mixed-endian B-order. */
    public final int readIntOrderB() {
        int p = position;
        position += 4;
        byte[] buf = buffer;
        return (buf[p] & 0xFF) << 16 | buf[p + 2] & 0xFF
            | (buf[p + 3] & 0xFF) << 8 | (buf[p + 1] & 0xFF) << 24;
    }

    /** Reads a big-endian 24-bit integer. */
    public final int readMediumOrderA() {
        int offset = position;
        position += 3;
        byte[] buf = buffer;
        return (buf[offset] & 0xFF) << 16 | buf[offset + 2] & 0xFF
            | (buf[offset + 1] & 0xFF) << 8;
    }

    /** Reads a 16-bit unsigned short (big-endian). */
    public final int readUnsignedShort() {
        int p = position;
        position += 2;
        byte[] buf = buffer;
        return (buf[p + 1] & 0xFF) | (buf[p] & 0xFF) << 8;
    }

    /**
     * Loads a big-endian 16-bit unsigned short with A-transform on the low byte:
     * reads hi, then lo - 128, mask to 8 bits.
     */
    public final int readUnsignedShortA() {
        int p = position;
        position += 2;
        byte[] buf = buffer;
        return (buf[p + 1] - 128 & 0xFF) | (buf[p] & 0xFF) << 8;
    }

    /** Reads a 16-bit unsigned short in little-endian order with A-transform on the low byte. */
    public final int readUnsignedShortB() {
        int p = position;
        position += 2;
        byte[] buf = buffer;
        return (buf[p] - 128 & 0xFF) | (buf[p + 1] & 0xFF) << 8;
    }

    /** Reads a 16-bit unsigned short in little-endian order. */
    public final int readUnsignedShortLE() {
        int p = position;
        position += 2;
        byte[] buf = buffer;
        return (buf[p] & 0xFF) | (buf[p + 1] & 0xFF) << 8;
    }

    /**
     * Reads a variable-length integer: bytes with bit 7 set continue,
     * 7 bits of payload each. Final byte has bit 7 clear.
     */
    public final int readVarInt() {
        int result = 0;
        int b = buffer[position++];
        while (b < 0) {
            result = (result | (b & 0x7F)) << 7;
            b = buffer[position++];
        }
        return result | b;
    }

    /** Writes a single byte with the low 8 bits of the given value. */
    public final void writeByte(int value) {
        buffer[position++] = (byte) value;
    }

    /** Writes a byte with A encoding: (value + 128). */
    public final void writeByteA(int value) {
        buffer[position++] = (byte) (value + 128);
    }

    /** Writes a negated byte: (0 - value). */
    public final void writeByteNegated(int value) {
        buffer[position++] = (byte) (0 - value);
    }

    /** Writes a byte with C encoding: (128 - value). */
    public final void writeByteC(int value) {
        buffer[position++] = (byte) (128 - value);
    }

    /** Writes the first {@code length} bytes of the given array. */
    public final void writeBytes(int length, byte[] data) {
        for (int i = 0; i < length; i++) {
            buffer[position++] = data[i];
        }
    }

    /**
     * Writes a UTF-8 string as: 
     * [0x00][varint(byteCount)][bytes...]
     * Uses UTF-8 encoding (1-3 bytes per char).
     */
    public final void writeStringUtf8(String input) {
        // First pass: compute byte length using UTF-8 encoding rules
        int byteLen = 0;
        int charLen = input.length();
        for (int i = 0; i < charLen; i++) {
            char ch = input.charAt(i);
            if (ch <= 127) {
                byteLen++;
            } else if (ch <= 2047) {
                byteLen += 2;
            } else {
                byteLen += 3;
            }
        }

        // Write null byte, then varint-encoded byte length
        buffer[position++] = 0;
        writeVarInt(byteLen);

        // Second pass: write UTF-8 encoded bytes inline
        int offset = position;
        byte[] buffMsg = buffer;
        int charLen2 = input.length();
        for (int i = 0; i < charLen2; i++) {
            char ch = input.charAt(i);
            if (ch <= 127) {
                buffMsg[offset++] = (byte) ch;
            } else if (ch <= 2047) {
                buffMsg[offset++] = (byte) (0xC0 | ch >> 6);
                buffMsg[offset++] = (byte) (0x80 | ch & 0x3F);
            } else {
                buffMsg[offset++] = (byte) (0xE0 | ch >> 12);
                buffMsg[offset++] = (byte) (0x80 | ch >> 6 & 0x3F);
                buffMsg[offset++] = (byte) (0x80 | ch & 0x3F);
            }
        }
        position = offset;
    }

    /** Writes a 32-bit integer in big-endian (most significant byte first). */
    public final void writeIntBigEndian(int value) {
        buffer[position++] = (byte) (value >> 24);
        buffer[position++] = (byte) (value >> 16);
        buffer[position++] = (byte) (value >> 8);
        buffer[position++] = (byte) value;
    }

    /** Writes a 32-bit integer in mixed-endian C-order. */
    public final void writeIntOrderC(int value) {
        buffer[position++] = (byte) (value >> 16);
        buffer[position++] = (byte) (value >> 24);
        buffer[position++] = (byte) value;
        buffer[position++] = (byte) (value >> 8);
    }

    /** Writes a 32-bit integer in little-endian order. */
    public final void writeIntOrderD(int value) {
        buffer[position++] = (byte) value;
        buffer[position++] = (byte) (value >> 8);
        buffer[position++] = (byte) (value >> 16);
        buffer[position++] = (byte) (value >> 24);
    }

    /** Verifies the trailing 4-byte checksum against the bytes before it. */
    public final boolean verifyChecksum() {
        int calculatedCrc = Crc32.compute(0, position -= 4, buffer);
        int storedCrc = readInt();
        return storedCrc == calculatedCrc;
    }

    /** Writes a 32-bit integer in mixed-endian E-order (16-bit halves swapped). */
    public final void writeIntOrderE(int value) {
        buffer[position++] = (byte) (value >> 8);
        buffer[position++] = (byte) value;
        buffer[position++] = (byte) (value >> 24);
        buffer[position++] = (byte) (value >> 16);
    }

    /** Encrypts the buffer using RSA with the given modulus and exponent. */
    public final void encryptRsa(BigInteger exponent, BigInteger modulus) {
        int length = position;
        position = 0;
        byte[] data = new byte[length];
        readBytes(length, data);
        BigInteger bigInteger = new BigInteger(data);
        BigInteger result = bigInteger.modPow(exponent, modulus);
        byte[] bigBuffer = result.toByteArray();
        position = 0;
        writeShortOrderA(bigBuffer.length);
        writeBytes(bigBuffer.length, bigBuffer);
    }

    /** Stores {@code value} as a length byte in front of the last {@code value} bytes written. */
    public final void putBackByte(int value) {
        if (value < 0 || value > 255) {
            throw new IllegalArgumentException();
        }
        buffer[position - value - 1] = (byte) value;
    }

    /** Reads a 32-bit float (IEEE 754 single-precision). */
    public final float readFloat() {
        return Float.intBitsToFloat(readInt());
    }

    /** Stores {@code value} as a 16-bit length in front of the last {@code value} bytes written. */
    public final void putBackShort(int value) {
        if (value < 0 || value > 65535) {
            throw new IllegalArgumentException();
        }
        buffer[position - value - 2] = (byte) (value >> 8);
        buffer[position - value - 1] = (byte) value;
    }

    /** Reads a 24-bit integer in mixed-endian B-order. */
    public final int readMediumOrderB() {
        int offset = position;
        position += 3;
        byte[] buf = buffer;
        return ((buf[offset] & 0xFF) << 16) + ((buf[offset + 2] & 0xFF) << 8)
               + (buf[offset + 1] & 0xFF);
    }

    /** Writes a 64-bit long integer in big-endian byte order. */
    public final void writeLong(long value) {
        buffer[position++] = (byte) (value >> 56);
        buffer[position++] = (byte) (value >> 48);
        buffer[position++] = (byte) (value >> 40);
        buffer[position++] = (byte) (value >> 32);
        buffer[position++] = (byte) (value >> 24);
        buffer[position++] = (byte) (value >> 16);
        buffer[position++] = (byte) (value >> 8);
        buffer[position++] = (byte) value;
    }

    /** Reads a signed 24-bit integer (sign-extended to a 32-bit int). */
    public final int readMediumSigned() {
        int offset = position;
        position += 3;
        byte[] buf = buffer;
        int result = (buf[offset + 2] & 0xFF) + ((buf[offset] & 0xFF) << 8)
                     + ((buf[offset + 1] & 0xFF) << 16);
        if (result > 8388607) {
            result -= 16777216;
        }
        return result;
    }

    /** Writes a 48-bit long integer (6 bytes, big-endian). */
    public final void writeLongMedium(long value) {
        buffer[position++] = (byte) (value >> 40);
        buffer[position++] = (byte) (value >> 32);
        buffer[position++] = (byte) (value >> 24);
        buffer[position++] = (byte) (value >> 16);
        buffer[position++] = (byte) (value >> 8);
        buffer[position++] = (byte) value;
    }

    /** Appends another ByteReader's contents into this instance. */
    public final void copyFrom(ByteReader other) {
        byte[] data = other.buffer;
        writeBytes(other.position, data);
    }

    /** Writes a 24-bit integer in big-endian byte order (MSB first). */
    public final void writeMediumBigEndian(int value) {
        buffer[position++] = (byte) (value >> 16);
        buffer[position++] = (byte) (value >> 8);
        buffer[position++] = (byte) value;
    }

    /** Reads a 24-bit integer in little-endian order. */
    public final int readMediumLittleEndian() {
        int p = position;
        position += 3;
        byte[] buf = buffer;
        return (buf[p] & 0xFF) | (buf[p + 1] & 0xFF) << 8
            | (buf[p + 2] & 0xFF) << 16;
    }

    /** Writes a 24-bit integer in mixed-endian B-order. */
    public final void writeMediumOrderB(int value) {
        buffer[position++] = (byte) (value >> 8);
        buffer[position++] = (byte) (value >> 16);
        buffer[position++] = (byte) value;
    }

    /** Reads a base-128 varint with the lowest 7-bit group first. */
    public final int readVarIntBase128() {
        int shift = 0;
        int result = 0;
        int b;
        do {
            b = readUnsignedByte();
            result |= (b & 0x7F) << shift;
            shift += 7;
        } while (b > 127);
        return result;
    }

    /** Writes a big-endian 16-bit unsigned short. */
    public final void writeShortOrderA(int input) {
        buffer[position++] = (byte) (input >> 8);
        buffer[position++] = (byte) input;
    }

    /** Reads a boolean from the lowest bit of an unsigned byte. */
    public final boolean readBoolean() {
        return (readUnsignedByte() & 1) == 1;
    }

    /** Writes a little-endian 16-bit unsigned short with A-transform on the low byte. */
    public final void writeShortOrderB(int value) {
        buffer[position++] = (byte) (value + 128);
        buffer[position++] = (byte) (value >> 8);
    }

    /** Reads a single signed byte. */
    public final byte readSignedByte() {
        return buffer[position++];
    }

    /** Writes a big-endian 16-bit unsigned short with A-transform on the low byte. */
    public final void writeShortOrderC(int value) {
        buffer[position++] = (byte) (value >> 8);
        buffer[position++] = (byte) (value + 128);
    }

    /** Reads a signed byte with A-transform applied: subtract 128, mask to 8 bits. */
    public final byte readSignedByteA() {
        return (byte) (buffer[position++] - 128);
    }

    /** Writes a 16-bit short in little-endian order. */
    public final void writeShortLittleEndian(int value) {
        buffer[position++] = (byte) value;
        buffer[position++] = (byte) (value >> 8);
    }

    /** Reads a signed byte with negation: two's-complement negate of the 8-bit read value. */
    public final byte readNegatedByte() {
        return (byte) (0 - buffer[position++]);
    }

    /** Writes an empty string in the {@link #readCString} format: a 0 prefix byte and a terminator. */
    public final void writeEmptyString() {
        buffer[position++] = 0;
        Constants.writeAscii("", 0, buffer, position);
        buffer[position++] = 0;
    }

    /** Reads a signed byte with C-transform applied: (128 - value) masked to 8 bits. */
    public final byte readByteC() {
        return (byte) (128 - (buffer[position++]));
    }

    /**
     * Writes a null-terminated C-string. Throws IllegalArgumentException if
     * the string contains any 0 bytes.
     */
    public final void writeCString(String value) {
        if (value.indexOf('\u0000') >= 0) {
            throw new IllegalArgumentException("");
        }
        int length = value.length();
        Constants.writeAscii(value, length, buffer, position);
        position += length;
        buffer[position++] = 0;
    }

    /** Reads the next {@code i} bytes into the provided array. */
    public final void readBytes(int i, byte[] data) {
        for (int j = 0; j < i; j++) {
            data[j] = buffer[position++];
        }
    }

    /**
     * Writes a variable-length integer: bytes with bit 7 set continue,
     * 7 bits of payload each. Final byte has bit 7 clear.
     */
    public final void writeVarInt(int value) {
        if ((value & ~0x7F) != 0) {
            if ((value & ~0x3FFF) != 0) {
                if ((value & ~0x1FFFFF) != 0) {
                    if ((value & 0xF0000000) != 0) {
                        writeByte(value >>> 28 | 0x80);
                    }

                    writeByte(value >>> 21 | 0x80);
                }

                writeByte(value >>> 14 | 0x80);
            }

            writeByte(value >>> 7 | 0x80);
        }

        writeByte(value & 0x7F);
    }

    /**
     * Reads a varint-length-prefixed UTF-8 string. Decodes the bytes
     * according to UTF-8 rules (1-3 byte sequences).
     */
    public final String readString() {
        if (buffer[position++] != 0) {
            throw new IllegalStateException("");
        }
        final int limit = this.readVarInt();
        int i = position;
        int j = i + limit;

        byte[] buffMsg = this.buffer;
        if (j > buffMsg.length) {
            throw new IllegalStateException("");
        }

        char[] arr = new char[limit];
        int len = 0;
        while (i < j) {
            int base = i;
            i++;
            byte ip = buffMsg[base];
            int c = ip & 0xFF;

            if (c < 128) {
                if (c != 0) {
                    // fall through with c
                } else {
                    c = 65533;
                }
            } else {
                byte ip1;
                byte ip2;
                if (c >= 192) {
                    if (c < 224) {
                        if (i < j && ((ip1 = buffMsg[i]) & 0xC0) == 0x80) {
                            c = ((ip & 31) << 6) | (ip1 & 63);
                            i++;
                            if (c < 128) {
                                c = 65533;
                            }
                        } else {
                            c = 65533;
                        }
                    } else if (c < 240) {
                        if (i + 1 < j && ((ip1 = buffMsg[i]) & 0xC0) == 0x80
                                && ((ip2 = buffMsg[i + 1]) & 0xC0) == 0x80) {
                            c = ((ip & 15) << 12) | ((ip1 & 63) << 6) | (ip2 & 63);
                            i += 2;
                            if (c < 2048) {
                                c = 65533;
                            }
                        } else {
                            c = 65533;
                        }
                    } else {
                        // 4-byte sequences are skipped and replaced
                        if (c < 248 && i + 2 < j && (buffMsg[i] & 0xC0) == 0x80
                                && (buffMsg[i + 1] & 0xC0) == 0x80
                                && (buffMsg[i + 2] & 0xC0) == 0x80) {
                            i += 3;
                        }
                        c = 65533;
                    }
                } else {
                    c = 65533;
                }
            }

            arr[len++] = (char) c;
        }

        String str = new String(arr, 0, len);
        position += limit;
        return str;
    }

    /** Decrypts XTEA for the entire buffer. */
    public final void decryptXtea(int[] key) {
        int i = position / 8;
        position = 0;
        for (int j = 0; j < i; j++) {
            int v0 = readInt();
            int v1 = readInt();
            int sum = -957401312;
            int _delta = -1640531527;
            int rounds = 32;
            while (rounds-- > 0) {
                v1 -= (v0 << 4 ^ v0 >>> 5) + v0 ^ key[sum >>> 11 & 3] + sum;
                sum -= _delta;
                v0 -= (v1 << 4 ^ v1 >>> 5) + v1 ^ key[sum & 3] + sum;
            }
            position -= 8;
            writeIntBigEndian(v0);
            writeIntBigEndian(v1);
        }
    }

    /**
     * Reads a smart-encoded large integer: multiple smart reads summed
     * (stops when the value is less than 32767).
     */
    public final int readLargeSmart() {
        int total = 0;
        int current;
        for (current = readSmartUnsigned(); current == 32767; current = readSmartUnsigned()) {
            total += 32767;
        }
        total += current;
        return total;
    }

    /** Encrypts a sub-range of the buffer with XTEA, restoring the position afterwards. */
    public final void decryptXteaRange(int fromPosition, int toPosition, int[] key) {
        int origPosition = position;
        position = fromPosition;
        int i = (toPosition - fromPosition) / 8;
        for (int j = 0; j < i; j++) {
            int v0 = readInt();
            int v1 = readInt();
            int sum = 0;
            int _delta = -1640531527;
            int rounds = 32;
            while (rounds-- > 0) {
                v0 += (v1 << 4 ^ v1 >>> 5) + v1 ^ key[sum & 3] + sum;
                sum += _delta;
                v1 += (v0 << 4 ^ v0 >>> 5) + v0 ^ key[sum >>> 11 & 3] + sum;
            }
            position -= 8;
            writeIntBigEndian(v0);
            writeIntBigEndian(v1);
        }
        position = origPosition;
    }

    /** Reads a 32-bit integer in big-endian byte order (MSB first). */
    public final int readInt() {
        int p = position;
        position += 4;
        byte[] buf = buffer;

        return ((buf[p + 1] & 0xFF) << 16)
               + (buf[p + 3] & 0xFF)
               + ((buf[p + 2] & 0xFF) << 8)
               + ((buf[p] & 0xFF) << 24);
    }

    /** Encrypts the buffer up to the current position with XTEA. */
    public final void encryptXtea(int[] key) {
        int i = position / 8;
        position = 0;
        for (int j = 0; j < i; j++) {
            int v0 = readInt();
            int v1 = readInt();
            int sum = 0;
            int _delta = -1640531527;
            int rounds = 32;
            while (rounds-- > 0) {
                v0 += (v1 << 4 ^ v1 >>> 5) + v1 ^ key[sum & 3] + sum;
                sum += _delta;
                v1 += (v0 << 4 ^ v0 >>> 5) + v0 ^ key[sum >>> 11 & 3] + sum;
            }
            position -= 8;
            writeIntBigEndian(v0);
            writeIntBigEndian(v1);
        }
    }

    /**
     * Reads a smart-encoded integer: if the high bit of the first byte is set,
     * reads a full 32-bit int and strips the sign bit; otherwise reads a 16-bit
     * unsigned short.
     */
    public final int readSmartInt() {
        if (buffer[position] < 0) {
            return readInt() & 0x7FFFFFFF;
        }
        return readUnsignedShort();
    }

    /** Reads a 64-bit long integer (eight bytes, big-endian). */
    public final long readLong() {
        long hi = readInt() & 0xFFFFFFFFL;
        long lo = readInt() & 0xFFFFFFFFL;
        return hi << 32 | lo;
    }

    /** Reads a signed 24-bit integer in big-endian order. */
    public final int readMediumSignedB() {
        int offset = position;
        position += 3;
        byte[] buf = buffer;
        int result = ((buf[offset] & 0xFF) << 16) + ((buf[offset + 2] & 0xFF))
                     + ((buf[offset + 1] & 0xFF) << 8);
        if (result > 8388607) {
            result -= 16777216;
        }
        return result;
    }

    /** Like {@link #readSmartInt}, but a short value of 32767 maps to -1. */
    public final int readSmartOrMinusOne() {
        if (buffer[position] < 0) {
            return readInt() & 0x7FFFFFFF;
        }
        int i = readUnsignedShort();
        return i == 32767 ? -1 : i;
    }

    /** Reads a 16-bit signed short (big-endian, two's complement). */
    public final int readShortSigned() {
        int p = position;
        position += 2;
        byte[] buf = buffer;
        int result = (buf[p + 1] & 0xFF) + ((buf[p] & 0xFF) << 8);
        return result > 32767 ? result - 65536 : result;
    }

    /** Reads a 16-bit signed short in little-endian order (two's complement). */
    public final int readShortSignedB() {
        int p = position;
        position += 2;
        byte[] buf = buffer;
        int result = ((buf[p + 1] & 0xFF) << 8) + (buf[p] & 0xFF);
        return result > 32767 ? result - 65536 : result;
    }

    /** Reads a little-endian 16-bit signed short with A-transform on the low byte. */
    public final int readShortSignedC() {
        int p = position;
        position += 2;
        byte[] buf = buffer;
        int result = ((buf[p + 1] & 0xFF) << 8) + (buf[p] - 128 & 0xFF);
        return result > 32767 ? result - 65536 : result;
    }

    /** Reads a signed smart: one byte offset by -64, or two bytes offset by -49152. */
    public final int readSmartNegative() {
        if ((buffer[position] & 0xFF) < 128) {
            return readUnsignedByte() - 64;
        }
        return readUnsignedShort() - 49152;
    }

    public ByteReader() {}
}
