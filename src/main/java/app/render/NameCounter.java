package app.render;

/**
 * Counts the fixed names plus the extra names that the given archive contains.
 */
public abstract class NameCounter extends LinkedNode {

    public static final NodeCache cache = new NodeCache(64, 0);

    /**
     * Adds one for each extra name the archive has a group for, where -1 means absent. A name
     * listed twice is counted twice.
     */
    public static int countNames(DownloadChunk archive) {
        int total = CacheDirectory.primaryNames.length + CacheDirectory.secondaryNames
                .length;

        for (int index = 0; index < CacheDirectory.extraNames.length; ++index) {
            if (archive.getGroupId(CacheDirectory.extraNames[index]) != -1) {
                ++total;
            }
        }

        return total;
    }
}
