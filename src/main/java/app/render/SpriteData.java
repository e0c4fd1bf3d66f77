package app.render;

import app.font.FontTableReader;
import app.util.BitMath;
import java.util.Arrays;

public final class SpriteData extends LinkNode {

    public static int[] bitReverseTable;
    public static float[] trigTable;
    public static boolean initialized = false;
    public static VorbisMapping[] meshes;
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

    /** block sizes and the per-mode long-block flags, from the shared setup */
    public static int shortBlockSize;
    public static int longBlockSize;
    public static boolean[] blockFlags;
    /** codebooks from the shared setup */
    public static PixelGrid[] decoders;
    /** inverse-transform tables per block size */
    public static float[] shortTwiddles;
    public static float[] longTwiddles;
    public static float[] shortRotation;
    public static float[] longRotation;
    public static float[] shortCombine;
    public static float[] longCombine;
    public static int[] shortReverse;
    public static int[] longReverse;

    public int rate;
    public byte[][] packets;
    public int outputLength;
    public byte[] output;
    public int outputPosition;
    public int packetIndex;
    public float[] previousBlock;
    public float[] currentBlock;
    public int previousSize;
    public int overlapLength;
    public boolean previousSilent;

    /**
     * Reads the shared setup that every packed sample is decoded with: the short and long block
     * size exponents (4 bits each, as in a Vorbis identification header), then the body of a
     * Vorbis I setup header (codebooks, time placeholders, floors, residues, mappings, modes).
     * Samples have one channel, so a mapping couples nothing and names one submap for it.
     */
    public static void readSetup(byte[] data) {
        FontTableReader reader = SpriteData.reader;
        reader.data = data;
        reader.start = 0;
        reader.end = 0;
        shortBlockSize = 1 << reader.readBits(4);
        longBlockSize = 1 << reader.readBits(4);

        decoders = new PixelGrid[reader.readBits(8) + 1];
        for (int i = 0; i < decoders.length; i++) {
            decoders[i] = readCodebook(reader);
        }

        // time-domain placeholders, unused in Vorbis I
        int timeCount = reader.readBits(6) + 1;
        for (int i = 0; i < timeCount; i++) {
            reader.readBits(16);
        }

        textures = new Texture[reader.readBits(6) + 1];
        for (int i = 0; i < textures.length; i++) {
            // the floor type; only type 1 floors are coded
            reader.readBits(16);
            textures[i] = new Texture(reader);
        }

        materials = new Material[reader.readBits(6) + 1];
        for (int i = 0; i < materials.length; i++) {
            materials[i] = new Material(reader);
        }

        meshes = new VorbisMapping[reader.readBits(6) + 1];
        for (int i = 0; i < meshes.length; i++) {
            // the mapping type, always 0
            reader.readBits(16);
            VorbisMapping mapping = new VorbisMapping();
            mapping.submapCount = reader.readBit() != 0 ? reader.readBits(4) + 1 : 1;
            // With one channel each coupling step's magnitude and angle take no bits.
            if (reader.readBit() != 0) {
                reader.readBits(8);
            }

            reader.readBits(2);
            mapping.submap = mapping.submapCount > 1 ? reader.readBits(4) : 0;
            mapping.floors = new int[mapping.submapCount];
            mapping.residues = new int[mapping.submapCount];
            for (int j = 0; j < mapping.submapCount; j++) {
                reader.readBits(8);
                mapping.floors[j] = reader.readBits(8);
                mapping.residues[j] = reader.readBits(8);
            }

            meshes[i] = mapping;
        }

        int modeCount = reader.readBits(6) + 1;
        blockFlags = new boolean[modeCount];
        sizes = new int[modeCount];
        for (int i = 0; i < modeCount; i++) {
            blockFlags[i] = reader.readBit() != 0;
            // window and transform types, both always 0
            reader.readBits(16);
            reader.readBits(16);
            sizes[i] = reader.readBits(8);
        }

        // the inverse transform's tables for both block sizes
        for (int pass = 0; pass < 2; pass++) {
            int n = pass == 0 ? shortBlockSize : longBlockSize;
            int quarter = n >> 2;
            int eighth = n >> 3;
            float[] twiddles = new float[n >> 1];
            float[] rotation = new float[n >> 1];
            for (int i = 0; i < quarter; i++) {
                twiddles[i * 2] = (float) Math.cos(i * 4 * Math.PI / n);
                twiddles[i * 2 + 1] = (float) -Math.sin(i * 4 * Math.PI / n);
                rotation[i * 2] = (float) Math.cos((i * 2 + 1) * Math.PI / (n * 2));
                rotation[i * 2 + 1] = (float) Math.sin((i * 2 + 1) * Math.PI / (n * 2));
            }

            float[] combine = new float[quarter];
            int[] reverse = new int[eighth];
            int bits = BitMath.bitLength(eighth - 1);
            for (int i = 0; i < eighth; i++) {
                combine[i * 2] = (float) Math.cos((i * 4 + 2) * Math.PI / n);
                combine[i * 2 + 1] = (float) -Math.sin((i * 4 + 2) * Math.PI / n);
                reverse[i] = Integer.reverse(i) >>> 32 - bits;
            }

            if (pass == 0) {
                shortTwiddles = twiddles;
                shortRotation = rotation;
                shortCombine = combine;
                shortReverse = reverse;
            } else {
                longTwiddles = twiddles;
                longRotation = rotation;
                longCombine = combine;
                longReverse = reverse;
            }
        }

        initialized = true;
    }

    /**
     * Reads one codebook: codeword lengths (ordered runs, or per entry with unused entries when
     * sparse), then the optional vector lookup. The codewords go into a tree for
     * PixelGrid.traverse (renderer); tileSize is the vector size, height the entry count and
     * floatBuffer the vectors.
     */
    public static PixelGrid readCodebook(FontTableReader reader) {
        // the 24-bit sync pattern
        reader.readBits(24);
        PixelGrid book = new PixelGrid();
        int dimensions = book.tileSize = reader.readBits(16);
        int entries = book.height = reader.readBits(24);
        int[] lengths = new int[entries];
        if (reader.readBit() != 0) {
            int length = reader.readBits(5) + 1;
            for (int entry = 0; entry < entries; length++) {
                int run = reader.readBits(BitMath.bitLength(entries - entry));
                for (int i = 0; i < run; i++) {
                    lengths[entry++] = length;
                }
            }
        } else {
            boolean sparse = reader.readBit() != 0;
            for (int entry = 0; entry < entries; entry++) {
                if (!sparse || reader.readBit() != 0) {
                    lengths[entry] = reader.readBits(5) + 1;
                }
            }
        }

        book.renderer = buildTree(lengths);
        int lookup = reader.readBits(4);
        if (lookup != 0) {
            float minimum = unpackFloat(reader.readBits(32));
            float delta = unpackFloat(reader.readBits(32));
            int valueBits = reader.readBits(4) + 1;
            boolean sequence = reader.readBit() != 0;
            int count;
            if (lookup == 1) {
                // the largest count whose dimensions-th power does not pass the entry count
                count = (int) Math.floor(Math.pow(entries, 1.0D / dimensions));
                while (Math.pow(count + 1, dimensions) <= entries) {
                    count++;
                }

                while (Math.pow(count, dimensions) > entries) {
                    count--;
                }
            } else {
                count = entries * dimensions;
            }

            int[] multiplicands = new int[count];
            for (int i = 0; i < count; i++) {
                multiplicands[i] = reader.readBits(valueBits);
            }

            float[][] vectors = new float[entries][dimensions];
            for (int entry = 0; entry < entries; entry++) {
                float last = 0.0F;
                int divisor = 1;
                for (int i = 0; i < dimensions; i++) {
                    // Type 1 spells the entry number in base count, lowest digit first; type 2
                    // lists every vector in full.
                    int index = lookup == 1 ? entry / divisor % count : entry * dimensions + i;
                    float value = multiplicands[index] * delta + minimum + last;
                    vectors[entry][i] = value;
                    if (sequence) {
                        last = value;
                    }

                    divisor *= count;
                }
            }

            book.floatBuffer = vectors;
        }

        return book;
    }

    /**
     * Gives each used entry, in order, the lowest free codeword of its length, and lays the tree
     * out for PixelGrid.traverse: a node holds the index of its 1 branch and its 0 branch follows
     * it; a leaf holds ~entry. A branch no codeword reaches (a one-entry book) leads to the first
     * used entry.
     */
    public static int[] buildTree(int[] lengths) {
        int capacity = 1;
        int first = -1;
        for (int entry = 0; entry < lengths.length; entry++) {
            capacity += lengths[entry];
            if (first < 0 && lengths[entry] > 0) {
                first = entry;
            }
        }

        // Per node: its 0 and 1 children (0 while missing, as node 0 is the root), its entry or
        // -1, and whether no further codeword fits below it.
        int[] children = new int[capacity * 2];
        int[] leaves = new int[capacity];
        boolean[] full = new boolean[capacity];
        Arrays.fill(leaves, -1);
        int count = 1;
        for (int entry = 0; entry < lengths.length; entry++) {
            if (lengths[entry] > 0) {
                count = place(0, lengths[entry], entry, children, leaves, full, count);
            }
        }

        int[] tree = new int[count * 2 + 1];
        return Arrays.copyOf(tree, layout(0, children, leaves, first, tree, 0));
    }

    /** Puts entry at the leftmost free node length levels below node; the new node count, or -1. */
    public static int place(int node, int length, int entry, int[] children, int[] leaves, boolean[] full, int count) {
        if (full[node]) {
            return -1;
        }

        if (length == 0) {
            // A node with children already starts longer codewords.
            if (children[node * 2] != 0 || children[node * 2 + 1] != 0) {
                return -1;
            }

            leaves[node] = entry;
            full[node] = true;
            return count;
        }

        int result = -1;
        for (int branch = 0; branch < 2 && result < 0; branch++) {
            int child = children[node * 2 + branch];
            if (child == 0) {
                child = children[node * 2 + branch] = count++;
            }

            result = place(child, length - 1, entry, children, leaves, full, count);
        }

        int zero = children[node * 2];
        int one = children[node * 2 + 1];
        full[node] = zero != 0 && one != 0 && full[zero] && full[one];
        return result;
    }

    /** Writes node's subtree into tree from position; returns the position after it. */
    public static int layout(int node, int[] children, int[] leaves, int first, int[] tree, int position) {
        int zero = children[node * 2];
        int one = children[node * 2 + 1];
        if (leaves[node] >= 0 || zero == 0 && one == 0) {
            tree[position] = ~(leaves[node] >= 0 ? leaves[node] : first);
            return position + 1;
        }

        int slot = position++;
        for (int branch = 0; branch < 2; branch++) {
            int child = branch == 0 ? zero : one;
            if (branch == 1) {
                tree[slot] = position;
            }

            if (child == 0) {
                tree[position++] = ~first;
            } else {
                position = layout(child, children, leaves, first, tree, position);
            }
        }

        return position;
    }

    /**
     * Reads a packed sample: rate, sample count, loop start and end (a complemented end marks a
     * looping sample), then the audio packets, each length written as a run of bytes ending below
     * 255.
     */
    public SpriteData(byte[] data) {
        ByteReader buffer = new ByteReader(data);
        this.rate = buffer.readInt();
        this.outputLength = buffer.readInt();
        this.loopStart = buffer.readInt();
        this.loopEnd = buffer.readInt();
        if (this.loopEnd < 0) {
            this.loopEnd = ~this.loopEnd;
            this.looping = true;
        }

        int count = buffer.readInt();
        this.packets = new byte[count][];
        for (int i = 0; i < count; i++) {
            int size = 0;
            int part;
            do {
                part = buffer.readUnsignedByte();
                size += part;
            } while (part >= 255);

            byte[] packet = new byte[size];
            System.arraycopy(buffer.buffer, buffer.position, packet, 0, size);
            buffer.position += size;
            this.packets[i] = packet;
        }
    }
}
