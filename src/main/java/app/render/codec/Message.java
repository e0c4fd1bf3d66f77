package app.render.codec;

/**
 * The game connection's opcode cipher: ISAAC seeded with the session keys. Each packet opcode is
 * sent plus the next symbol and read minus it, so both ends walk the same stream.
 */
public final class Message {

    // The 256 results of the last round, handed out from the top down.
    public int[] table = new int[256];
    // Results of the current round not yet handed out.
    public int remaining;

    private final int[] memory = new int[256];
    private int accumulator;
    private int last;
    private int counter;

    public Message(int[] keys) {
        for (int i = 0; i < keys.length; i++) {
            table[i] = keys[i];
        }
        seed();
    }

    /** Returns the next symbol, starting a new round when the table is used up. */
    public final int getSymbol() {
        if (remaining-- == 0) {
            init();
            remaining = 255;
        }
        return table[remaining];
    }

    /** One round: fills the table with 256 new results. */
    public final void init() {
        last += ++counter;
        for (int i = 0; i < 256; i++) {
            int x = memory[i];
            switch (i & 3) {
                case 0:
                    accumulator ^= accumulator << 13;
                    break;
                case 1:
                    accumulator ^= accumulator >>> 6;
                    break;
                case 2:
                    accumulator ^= accumulator << 2;
                    break;
                default:
                    accumulator ^= accumulator >>> 16;
            }
            accumulator += memory[i + 128 & 255];
            int y = memory[(x & 1020) >> 2] + accumulator + last;
            memory[i] = y;
            last = memory[(y >> 8 & 1020) >> 2] + x;
            table[i] = last;
        }
        remaining = 256;
    }

    // Scrambles the seed (held in the table) into the memory twice, then runs the first round.
    private void seed() {
        int[] s = new int[8];
        for (int i = 0; i < 8; i++) {
            s[i] = 0x9e3779b9;
        }
        for (int i = 0; i < 4; i++) {
            mix(s);
        }
        for (int pass = 0; pass < 2; pass++) {
            int[] src = pass == 0 ? table : memory;
            for (int i = 0; i < 256; i += 8) {
                for (int j = 0; j < 8; j++) {
                    s[j] += src[i + j];
                }
                mix(s);
                for (int j = 0; j < 8; j++) {
                    memory[i + j] = s[j];
                }
            }
        }
        init();
    }

    private static void mix(int[] s) {
        s[0] ^= s[1] << 11;  s[3] += s[0]; s[1] += s[2];
        s[1] ^= s[2] >>> 2;  s[4] += s[1]; s[2] += s[3];
        s[2] ^= s[3] << 8;   s[5] += s[2]; s[3] += s[4];
        s[3] ^= s[4] >>> 16; s[6] += s[3]; s[4] += s[5];
        s[4] ^= s[5] << 10;  s[7] += s[4]; s[5] += s[6];
        s[5] ^= s[6] >>> 4;  s[0] += s[5]; s[6] += s[7];
        s[6] ^= s[7] << 8;   s[1] += s[6]; s[7] += s[0];
        s[7] ^= s[0] >>> 9;  s[2] += s[7]; s[0] += s[1];
    }
}
