package app.render;

import java.util.ArrayList;

/**
 * Character tests for names and text fields. An instance holds a set of filter rules with a
 * flag per ASCII code; the statics also keep the per-archive index files.
 */
public final class CharFilter {

    /** Index file of each cache archive, by archive id. */
    public static ReferenceCache[] indexFiles;

    public FilterRule[] rules;
    public boolean[] flags;
    public int count;
    public ArrayList primaryList;
    public ArrayList secondaryList;

    /** ASCII letters and digits only. */
    public static boolean isAllowed(char c) {
        return c >= '0' && c <= '9' || c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z';
    }
}
