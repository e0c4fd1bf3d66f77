/*
 * Holds three sizes, float values and a label; sharedIndices is static across instances.
 */
package app.render;

public final class ModelMetrics
{

    public ModelMetrics()
    {
    }

    public static int sharedIndices[];
    public int sizeX;
    public int sizeY;
    public int sizeZ;
    public float values[];
    public String label;
}
