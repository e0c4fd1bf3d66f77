/*
 * openPreferences finds or creates a preferences file. The rest of the class is data for a keyed
 * float curve and its sections, read through sampleAt and getSectionCount.
 */
package app.render;

import app.ui.ViewHelper;
import java.io.File;
import java.io.IOException;

public final class PlayerPreferences {
    public MapHashNode sectionMap;
    public MapHashNode sortedSections;

    /**
     * Opens the file named by ViewHelper.concatThree("preferences", revision, ".dat") in
     * CacheFiles.cacheDir when it exists. Otherwise, unless screen is set, it tries an existing
     * acme_<name>_preferences<revision>.dat in CacheDirectory.root. Failing both, it opens the
     * cache-dir file again, which can create it, and every attempt passes the same 10000 bound. An
     * IOException on the first two attempts moves on; on the last it becomes a RuntimeException
     * with no message.
     */
    public static BoundedFile openPreferences(String revision, String name, boolean screen) {

        File file = new File(CacheFiles.cacheDir, ViewHelper.concatThree("preferences", revision, ".dat"));
        if (file.exists()) {
            try {
                return new BoundedFile(file, 10000L);
            } catch (IOException ignored) {
            }
        }
        String suffix = "acme_" + name + "_preferences" + revision + ".dat";
        File legacyFile = new File(CacheDirectory.root, suffix);

        if (!screen && legacyFile.exists()) {
            try {
                return new BoundedFile(legacyFile, 10000L);
            } catch (IOException ignored) {
            }
        }
        try {
            return new BoundedFile(file, 10000L);
        } catch (IOException ignored) {
            throw new RuntimeException();
        }
    }

    public boolean loaded;

    // Set when a skeletal curve is read; index starts at 0.
    public boolean enabled;

    public int index;

    // How the curve extends before its first key and after its last (FontTableReader.evaluateCurve).
    public SortMode startMode;

    public SortMode endMode;

    public float scaleX;

    public float scaleY;

    public float offsetX;

    public float offsetY;

    public boolean looping;

    public boolean sorted;

    public int keyCount;

    public float[] keys;

    public int firstKey;

    public int lastKey;

    public float lowValue;

    public float highValue;

    public float sourceMin;

    public float sourceMax;

    public float minValue;

    public float maxValue;

    public float baseValue;

    public float curveStep;

    public PathNode[] sections;

    /**
     * Returns lowValue below firstKey, highValue above lastKey and keys[index - firstKey] in
     * between; with firstKey 5, index 7 reads keys[2] and index 3 gives lowValue.
     */
    public final float sampleAt(int index) {
        return index < this.firstKey ? this.lowValue : (index > this.lastKey ? this.highValue : this.keys[-this.firstKey + index]);
    }

    /**
     * A null sections array counts as zero sections.
     */
    public final int getSectionCount() {
        return this.sections == null ? 0 : this.sections.length;
    }
}
