/*
 * Fills 16384-entry sine and cosine tables at class load, each value scaled by 16384 and truncated
 * toward zero.
 */
package app.render;

public abstract class TrigTables {
    public static final int[] sinTable = new int[0x4000];
    public static final int[] cosTable = new int[0x4000];

    static {
        int index = 0;
        while (index < 0x4000) {
            double angle = ((double) index) * 0.0003834951969714103d;
            sinTable[index] = (int) (Math.sin(angle) * 16384.0d);
            cosTable[index] = (int) (Math.cos(angle) * 16384.0d);
            index = index + 1;
        }
    }
}
