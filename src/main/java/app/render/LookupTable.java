package app.render;

/**
 * The kinds of lookup a load phase needs; LoadPhase keeps a set of them per phase.
 */
public enum LookupTable {
   TYPE_A,
   TYPE_B,
   TYPE_C,
   TYPE_D;

   public static int initialState;
}
