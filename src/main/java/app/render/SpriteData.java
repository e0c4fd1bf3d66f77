package app.render;

import app.font.FontTableReader;

public final class SpriteData extends LinkNode {

    public static int[] bitReverseTable;
    public static float[] trigTable;
    public static boolean initialized = false;
    public static ScriptBuffer[] meshes;
    public static float[] pcmBuffer;
    public static boolean[] loaded;
    public static Material[] materials;
    public static PixelGrid[] sprites;
    public static int sampleCount;
    public static float[] overlapBuffer;
    public static float[] spectrum;
    public static float[] twiddleTable;
    public static int channelCount;
    public static Texture[] textures;
    public static int[] sizes;
    public static float[] windowTable;
    public static int[] codewordTable;
    public static final FontTableReader reader = new FontTableReader(5);

    /**
     * Unpacks a float stored as a 21-bit mantissa, 10-bit biased exponent and sign bit.
     */
    public static float unpackFloat(int bits) {
        int mantissa = bits & 0x1fffff;
        int exponent = (bits & 0x7fe00000) >> 21;
        double value = (0x80000000 & bits) == 0 ? mantissa : -mantissa;
        return (float) (value * Math.pow(2.0, exponent - 788));
    }
    
    public byte[][] sampleData;
    public int loopStart;
    public int loopEnd;
    public int pitch;
    public int volume;
    public boolean looping;
    public float[] envelope;
    public int attack;
    public int release;
    public boolean muted;
    public float[] filter;
    public byte[] rawData;
    public int offset;
    public int length;
}
