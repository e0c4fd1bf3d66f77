/*
 * A Component holding a kind, an optional long and a nullable string. read decodes them the same
 * way for every kind. apply passes them to the setup's add for kind 0, and appends them to the
 * setup's parallel extra arrays for any other kind.
 */
package app.render;

public final class TaggedValue extends Component {

    public final int kind;
    public long longValue;
    public String stringValue;

    public TaggedValue(int kind) {
        this.kind = kind;
    }

    @Override
    public final void read(ByteReader buf) {
        switch (kind) {
            case 0: {
                // A leading 255 means no long follows. Any other byte is put back and read as the
                // first byte of the long, which otherwise stays 0.
                int op = buf.readUnsignedByte();
                if (op != 255) {
                    buf.position--;
                    longValue = buf.readLong();
                }
                stringValue = buf.readNullableString();
                break;
            }
            default: {
                int op = buf.readUnsignedByte();
                if (op != 255) {
                    buf.position--;
                    longValue = buf.readLong();
                }
                stringValue = buf.readNullableString();
                break;
            }
        }
    }

    @Override
    public final void apply(ConfigDefinition2 setup) {
        switch (kind) {
            case 0:
                setup.add(0, longValue, stringValue);
                break;
            default:
                long lv = longValue;
                String sv = stringValue;
                // An empty string counts as absent, and only a positive long counts as present, so
                // 0 or a negative value counts as missing.
                if (sv != null && sv.length() == 0) sv = null;
                boolean hasLong = lv > 0L;
                boolean hasStr = sv != null;
                // Each value's presence must match the setup's hasLongs and hasStrings flags, or
                // this throws.
                if (setup.hasLongs != hasLong) throw new RuntimeException("");
                if (setup.hasStrings != hasStr) throw new RuntimeException("");
                // Grow both arrays when a needed one is missing or full
                if ((hasLong && (setup.extraLongs == null || setup.extraCount >= setup.extraLongs.length))
                    || (hasStr && (setup.extraStrings == null || setup.extraCount >= setup.extraStrings.length))) {
                    // Both enabled arrays grow together to extraCount plus 5, keeping indices
                    // aligned: at extraCount 5 they become length 10 with the first 5 entries
                    // copied.
                    int newSize = setup.extraCount + 5;
                    if (setup.hasLongs) {
                        long[] oldLongs = setup.extraLongs;
                        if (oldLongs != null) {
                            long[] newLongs = new long[newSize];
                            System.arraycopy(oldLongs, 0, newLongs, 0, setup.extraCount);
                            setup.extraLongs = newLongs;
                        } else {
                            setup.extraLongs = new long[newSize];
                        }
                    }
                    if (setup.hasStrings) {
                        String[] oldStrings = setup.extraStrings;
                        if (oldStrings != null) {
                            String[] newStrings = new String[newSize];
                            System.arraycopy(oldStrings, 0, newStrings, 0, setup.extraCount);
                            setup.extraStrings = newStrings;
                        } else {
                            setup.extraStrings = new String[newSize];
                        }
                    }
                }
                // Each existing array is written at extraCount, and then the shared count
                // advances.
                if (setup.extraLongs != null) {
                    setup.extraLongs[setup.extraCount] = lv;
                }
                if (setup.extraStrings != null) {
                    setup.extraStrings[setup.extraCount] = sv;
                }
                setup.extraCount++;
                break;
        }
    }
}
