package app.render;

import java.util.HashMap;

/**
 * The loaded entry tables by table id.
 */
public final class EntryTables {
    public static final HashMap tables = new HashMap();
}
