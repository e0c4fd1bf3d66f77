package app.render;

/**
 * Supplies a stat value to the client script opcode 76; op 3890 tells scripts whether one is set.
 */
public interface StatProvider {
   int getStat(int id);
}
