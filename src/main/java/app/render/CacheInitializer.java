/*
 * Picks and prepares the on-disk cache directory, then opens the random-data file and the main
 * data and index files. Each pass of init reads a small .dat pointer file and checks the directory
 * it names by rewriting a test file. On the first pass only, it then tries older locations, and
 * otherwise falls back to a default path under the app's files directory. The choice is written
 * back, and a new pass with a numbered suffix runs, up to four in all, while any file in the
 * chosen directory cannot be opened for writing. ContextHolder.context must be set before init
 * runs.
 */
package app.render;

import app.compat.bridge.TaggedHolder;
import app.core.ContextHolder;
import app.ui.ViewHelper;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * The instance fields are not touched by init, which works only through static state.
 */
public final class CacheInitializer {
    public TextEditor init;
    public ViewportController viewport;
    public TaggedHolder holder;
    public Object[] slotsA;
    public Object[] slotsB;
    public Object[] slotsC;
    public Object[] slotsD;

    /**
     * tab picks the subfolder name, and region goes into both the .dat file name and the default
     * path; a missing directory after the search ends in a RuntimeException.
     */
    public static void init(String tab, String region) throws IOException {
        // A null or empty tab gives the bare name; tab "beta" gives "oldschool-beta".
        String tabName = (tab == null || tab.isEmpty()) ? "oldschool" : "oldschool-" + tab;
        int i;

        // Sets how many numbered index files are opened at the end: idx0 through idx22.
        ItemSorter.lastId = 23;

        try {
            // getProperty can throw a SecurityException, so a fixed label stands in and the
            // lower-cased tag always has a value.
            Orientation.label = System.getProperty("os.name");
        } catch (Exception ex) {
            Orientation.label = "Unknown";
        }
        ConfigDefinition.tag = Orientation.label.toLowerCase();

        CacheDirectory.baseDir = ContextHolder.context.getFilesDir().getAbsolutePath();
        // The one search root ends in a separator, so older-location paths below are built by
        // plain concatenation with these names.
        CachePaths.paths = new String[] { ContextHolder.context.getFilesDir().getAbsolutePath() + File.separatorChar };
        CacheFileNames.names = new String[] {
            ".jagex_cache_0",
            ".file_store_0"
        };

        i = 0;
        // Try up to four cache locations until one has only writable files.
        while (i < 4) {
            String suffix;
            if (i == 0) {
                suffix = "";
            } else {
                // Later passes add a suffix built from the pass number, so each pass uses its own
                // pointer file and its own default directory.
                suffix = ViewHelper.appendInt(i, "");
            }

            RandomAccessFile datFile;
            String cacheDir = null;
            String legacyCacheDir = null;
            boolean found;

            CacheFiles.datFile = new File(CacheDirectory.baseDir, "jagex_cl_" + tabName + "_" + region + suffix + ".dat");
            if ((CacheFiles.datFile).exists()) {
                try {
                    BoundedFile dataFile = new BoundedFile(CacheFiles.datFile, 10000L);
                    try {
                    // The buffer is sized to the whole file and filled in a loop because one read
                    // may return fewer bytes; end of file before it is full throws, is caught
                    // below and leaves cacheDir null.
                    PacketBuffer buf = new PacketBuffer((int) dataFile.file.length());
                    while (buf.position < buf.buffer.length) {
                        int n = dataFile.readBytes(buf.buffer, buf.position, buf.buffer.length - buf.position);
                        if (n == -1) {
                            throw new IOException();
                        }
                        buf.position += n;
                    }
                    buf.position = 0;
                    int version = buf.readUnsignedByte();
                    // Versions 1 to 3 are accepted: version 1 has no flag byte, versions 1 and 2
                    // hold C strings, and version 3 uses readString; a second directory is present
                    // only when the flag is 1.
                    if (version < 1 || version > 3) {
                        throw new IOException("" + version);
                    }
                    int cacheFlag;
                    if (version > 1) {
                        cacheFlag = buf.readUnsignedByte();
                    } else {
                        cacheFlag = 0;
                    }
                    if (version <= 2) {
                        cacheDir = buf.readCString();
                        if (cacheFlag == 1) {
                            legacyCacheDir = buf.readCString();
                        }
                    } else {
                        cacheDir = buf.readString();
                        if (cacheFlag == 1) {
                            legacyCacheDir = buf.readString();
                        }
                    }
                    } finally {
                        // Runs even when parsing fails, so the pointer file is never left open.
                        dataFile.closeFile(false);
                    }
                } catch (IOException ex) {
                    ex.printStackTrace();
                }

                // A named directory that no longer exists is dropped so the fallbacks below run.
                if (cacheDir != null && !(new File(cacheDir)).exists()) {
                    cacheDir = null;
                }

                if (cacheDir != null) {
                    // Probe writability by rewriting the first byte of a test file.
                    File testFile = new File(cacheDir, "test.dat");
                    try {
                        datFile = new RandomAccessFile(testFile, "rw");
                        int testByte = datFile.read();
                        datFile.seek(0L);
                        datFile.write(testByte);
                        datFile.seek(0L);
                        datFile.close();
                        testFile.delete();
                    } catch (Exception ex2) {
                        cacheDir = null;
                    }
                }
            }

            found = false;

            // On the first pass only, each name under each root plus the tab subfolder is tried;
            // one whose test file can't be rewritten is skipped, and the first that passes ends
            // both loops.
            if (cacheDir == null && i == 0) {
                for (int j = 0; j < CacheFileNames.names.length; j++) {
                    for (int k = 0; k < CachePaths.paths.length; k++) {
                        File f = new File(CachePaths.paths[k] + CacheFileNames.names[j] + File.separatorChar + tabName + File.separatorChar);
                        if (f.exists()) {
                            File testFile = new File(f, "test.dat");
                            try {
                                datFile = new RandomAccessFile(testFile, "rw");
                                int testByte = datFile.read();
                                datFile.seek(0L);
                                datFile.write(testByte);
                                datFile.seek(0L);
                                datFile.close();
                                testFile.delete();
                            } catch (Exception ex2) {
                                continue;
                            }
                            cacheDir = f.toString();
                            found = true;
                            break;
                        }
                    }
                    if (cacheDir != null) {
                        break;
                    }
                }
            }

            if (cacheDir == null) {
                // Default layout: base directory, cache folder with the pass suffix, then tab and
                // region, each ending in a separator.
                cacheDir = CacheDirectory.baseDir + File.separatorChar + "jagexcache" + suffix + File.separatorChar + tabName + File.separatorChar + region + File.separatorChar;
                found = true;
            }

            // Files in the old directory are moved into the new one by rename; the first failure,
            // or a directory that cannot be listed, stops the moves and is printed. found is then
            // set so the pointer file is rewritten without the old entry.
            if (legacyCacheDir != null) {
                File legacyDir = new File(legacyCacheDir);
                File newDir = new File(cacheDir);

                try {
                    File[] files = legacyDir.listFiles();
                    for (int j = 0; j < files.length; j++) {
                        File f = files[j];
                        File destFile = new File(newDir, legacyCacheDir = f.getName());
                        if (!f.renameTo(destFile)) {
                            throw new IOException();
                        }
                    }
                } catch (Exception ex3) {
                    ex3.printStackTrace();
                }

                found = true;
            }

            // found stays false only when the directory came from the pointer file and passed the
            // probe, so an existing record is not rewritten.
            if (found) {
                // Remember the chosen location in the .dat file.
                File dir = new File(cacheDir);
                try {
                    BoundedFile dataFile = new BoundedFile(CacheFiles.datFile, 10000L);
                    PacketBuffer buf = new PacketBuffer(500);
                    // Version 3 with flag 0 means the next read takes a single readString path and
                    // no old directory.
                    buf.writeByte(3);
                    buf.writeByte(0);
                    buf.writeStringUtf8(dir.getPath());
                    dataFile.writeBytes(buf.buffer, 0, buf.position);
                    dataFile.closeFile(false);
                } catch (IOException ex5) {
                    ex5.printStackTrace();
                }
            }

            CacheFiles.cacheDir = new File(cacheDir);
            if (!(CacheFiles.cacheDir).exists()) {
                (CacheFiles.cacheDir).mkdirs();
            }

            File[] testFiles = (CacheFiles.cacheDir).listFiles();
            // A null listing (not a directory, or an I/O error) ends the search and keeps this
            // directory.
            if (testFiles == null) {
                break;
            }

            // Every existing file is opened read-write and its first byte rewritten; unlike the
            // probes above, nothing is deleted.
            boolean allWritable = true;
            for (int j = 0; j < testFiles.length; j++) {
                File testFile = testFiles[j];
                try {
                    RandomAccessFile raf = new RandomAccessFile(testFile, "rw");
                    int testByte = raf.read();
                    raf.seek(0L);
                    raf.write(testByte);
                    raf.seek(0L);
                    raf.close();
                } catch (Exception ex2) {
                    allWritable = false;
                    break;
                }
            }

            if (allWritable) {
                break;
            }

            // Any file that fails moves on to the next suffix; after the fourth pass the loop ends
            // with the last directory tried.
            i++;
        }

        // mkdirs may have failed, so existence is checked again before the cache is enabled.
        ArchiveSettings.directory = CacheFiles.cacheDir;
        if (!(ArchiveSettings.directory).exists()) {
            throw new RuntimeException("");
        }

        ArchiveSettings.enabled = true;

        try {
            // The random file comes from the base directory if present, otherwise from the first
            // older location that has one, otherwise it is created in the base directory after a
            // write probe. Any IOException here is swallowed, so randomFile can stay null.
            File randomLocalFile = new File(CacheDirectory.baseDir, "random.dat");
            if (!randomLocalFile.exists()) {
                search: for (int j = 0; j < CacheFileNames.names.length; j++) {
                    for (int k = 0; k < CachePaths.paths.length; k++) {
                        File randomOldFile = new File(CachePaths.paths[k] + CacheFileNames.names[j] + File.separatorChar + "random.dat");
                        if (randomOldFile.exists()) {
                            CacheFiles.randomFile = new ReferenceCache(new BoundedFile(randomOldFile, 25L), 24);
                            break search;
                        }
                    }
                }
            } else {
                CacheFiles.randomFile = new ReferenceCache(new BoundedFile(randomLocalFile, 25L), 24);
            }

            if (CacheFiles.randomFile == null) {
                RandomAccessFile raf = new RandomAccessFile(randomLocalFile, "rw");
                int testByte = raf.read();
                raf.seek(0L);
                raf.write(testByte);
                raf.seek(0L);
                raf.close();
                CacheFiles.randomFile = new ReferenceCache(new BoundedFile(randomLocalFile, 25L), 24);
            }
        } catch (IOException ex6) {
        }

        CacheFiles.mainDat = new ReferenceCache(new BoundedFile(SecureConnection.cacheFile("main_file_cache.dat2"), 1048576000L), 5200);
        CacheFiles.mainIdx255 = new ReferenceCache(new BoundedFile(SecureConnection.cacheFile("main_file_cache.idx255"), 1048576L), 6000);
        // Index 255 is built from the shared data file and idx255.
        CacheFiles.masterIndex = new CacheWriter2(255, CacheFiles.mainDat, CacheFiles.mainIdx255, 500000);
        // Sized by the count set at the top; each slot pairs one idxN file, N below that count.
        CharFilter.indexFiles = new ReferenceCache[ItemSorter.lastId];

        for (int j = 0; j < ItemSorter.lastId; j++) {
            CharFilter.indexFiles[j] = new ReferenceCache(new BoundedFile(SecureConnection.cacheFile("main_file_cache.idx" + j), 1048576L), 6000);
        }
    }
}
