/*
 * Indexes and unpacks a cache archive. unpack parses a compressed index into per-group arrays of
 * CRCs, versions, file counts, file ids and name hashes, each sized to the highest group id plus
 * one so ids act directly as array indexes. Packed group bytes live in groupData and are supplied
 * by the subclass through fetchGroup. loadGroup optionally XTEA-deciphers, decompresses and splits
 * one group into per-file slots in fileData. getFile and getFileDecoded try the unpacked slot
 * first, then loadGroup, then fetchGroup followed by loadGroup again. Name lookups lowercase the
 * text, hash it with VarEntry.hashName and search the IntHashTable built from the index, so unpack
 * must run before any lookup.
 */
package app.render;

public abstract class Archive {
    public static final LinkedQueue SHARED_QUEUE = new LinkedQueue();
    public int[] groupNameHashes;
    /**
     * Unpacked file contents indexed [groupId][fileId]; each inner array is sized to the group's
     * highest file id plus one, so unused ids stay null.
     */
    public Object[][] fileData;
    /**
     * CRC-32 of the packed index bytes given to unpack, taken before decompression.
     */
    public int crc;
    public int[] groupVersions;
    /**
     * Packed, possibly enciphered group bytes per group id; null until fetchGroup supplies them,
     * or after discardPacked drops them.
     */
    public Object[] groupData;
    public int[] fileCounts;
    public int[] groupCrcs;
    public int[] groupIds;
    public int groupCount;
    /**
     * Actual file ids per group in index order; fileCounts gives how many there are, which can be
     * fewer than the group's slot count in fileData.
     */
    public int[][] fileIds;
    public IntHashTable[] fileNameTables;
    public IntHashTable groupNameTable;
    public int[][] fileNameHashes;
    /**
     * When set, loadGroup drops a group's packed bytes once it has split them, so a later reload
     * needs fetchGroup again.
     */
    public boolean discardPacked;
    /**
     * When set, files are stored as bare byte arrays and getFileDecoded clears a slot after
     * returning it; otherwise files are wrapped with ByteArrayWrapper.
     */
    public boolean discardAfterRead;

    /**
     * Callers re-check groupData right after this call, so an implementation that has the group on
     * hand stores it there at once; if it does not, the caller reports the group as not ready.
     */
    public abstract void fetchGroup(int groupId);

    /**
     * Reports readiness without unpacking: true when the file is already split out or its group's
     * packed bytes are present, otherwise one fetch attempt decides. Out-of-range ids, or a group
     * absent from the index, give false.
     */
    public final boolean isFileReady(int groupIndex, int fileId) {
        if (groupIndex < 0 || groupIndex >= this.fileData.length || this.fileData[groupIndex] == null || fileId < 0 || fileId >= this.fileData[groupIndex].length) {
            return false;
        }
        if (this.fileData[groupIndex][fileId] != null) {
            return true;
        } else if (this.groupData[groupIndex] != null) {
            return true;
        } else {
            this.fetchGroup(groupIndex);
            return this.groupData[groupIndex] != null;
        }
    }

    /**
     * Reads without a key and leaves the slot filled even when discardAfterRead is set; an
     * enciphered group needs getFileDecoded with its key.
     */
    public final byte[] getFile(int groupIndex, int fileId) {
        if (groupIndex >= 0 && groupIndex < this.fileData.length && this.fileData[groupIndex] != null && fileId >= 0 && fileId < this.fileData[groupIndex].length) {
            // A loadGroup failure here means the packed bytes are absent, so one fetch is tried
            // before giving up with null.
            if (this.fileData[groupIndex][fileId] == null && !this.loadGroup(groupIndex, null)) {
                this.fetchGroup(groupIndex);
                if (!this.loadGroup(groupIndex, null)) {
                    return null;
                }
            }
            return Skeleton2.toByteArray(this.fileData[groupIndex][fileId], false);
        } else {
            return null;
        }
    }

    /**
     * An unknown group name gives null; the file lookup result goes straight to getFileDecoded,
     * whose range check returns null for any negative id.
     */
    public final byte[] getFileByName(String group, String file) {
        group = group.toLowerCase();
        file = file.toLowerCase();
        int groupId = this.groupNameTable.lookup(VarEntry.hashName(group));
        if (groupId < 0) {
            return null;
        }
        int fileId = this.fileNameTables[groupId].lookup(VarEntry.hashName(file));
        return this.getFileDecoded(groupId, fileId, null);
    }

    /**
     * Counts slots, not files: the result is the highest file id plus one, so ids 0, 2 and 5 give
     * 6. A null fileData or a group past the end gives 0.
     */
    public final int getFileCount(int groupIndex) {
        return this.fileData != null && groupIndex < this.fileData.length && this.fileData[groupIndex] != null ? this.fileData[groupIndex].length : 0;
    }

    /**
     * Returns the group's real file ids, which are needed to walk a group whose ids have gaps;
     * null when out of range.
     */
    public final int[] getFileIds(int groupIndex) {
        return groupIndex >= 0 && groupIndex < this.fileIds.length ? this.fileIds[groupIndex] : null;
    }

    /**
     * With a single group slot the argument selects a file of group 0; otherwise it selects a
     * group, which must hold exactly one file slot or this throws.
     */
    public final byte[] getSingleFile(int groupIndex) {
        if (this.fileData.length == 1) {
            return this.getFileDecoded(0, groupIndex, null);
        } else if (this.fileData[groupIndex].length == 1) {
            return this.getFileDecoded(groupIndex, 0, null);
        } else {
            throw new RuntimeException();
        }
    }

    /**
     * Resolves a name through the group's own name table; hasFile treats a negative result as not
     * found.
     */
    public final int getFileId(int groupIndex, String name) {
        name = name.toLowerCase();
        int idx = this.fileNameTables[groupIndex].lookup(VarEntry.hashName(name));
        return idx;
    }

    public final int getGroupId(String name) {
        name = name.toLowerCase();
        int idx = this.groupNameTable.lookup(VarEntry.hashName(name));
        return idx;
    }

    /**
     * Name-based form of isFileReady; an unknown group gives false without fetching.
     */
    public final boolean isFileReadyByName(String groupName, String fileName) {
        groupName = groupName.toLowerCase();
        fileName = fileName.toLowerCase();
        int groupId = this.groupNameTable.lookup(VarEntry.hashName(groupName));
        if (groupId < 0) {
            return false;
        }
        int fileId = this.fileNameTables[groupId].lookup(VarEntry.hashName(fileName));
        return this.isFileReady(groupId, fileId);
    }

    /**
     * Same load path as getFile, but passes the key to loadGroup so enciphered groups decode; a
     * key of four zeros behaves like no key.
     */
    public final byte[] getFileDecoded(int groupIndex, int fileId, int[] xteaKey) {
        if (groupIndex >= 0 && groupIndex < this.fileData.length && this.fileData[groupIndex] != null && fileId >= 0 && fileId < this.fileData[groupIndex].length) {
            if (this.fileData[groupIndex][fileId] == null && !this.loadGroup(groupIndex, xteaKey)) {
                this.fetchGroup(groupIndex);
                if (!this.loadGroup(groupIndex, xteaKey)) {
                    return null;
                }
            }

            byte[] fileData = Skeleton2.toByteArray(this.fileData[groupIndex][fileId], false);
            // Clearing the slot means the next read unpacks the group again, which works only
            // while groupData still holds it.
            if (this.discardAfterRead) {
                this.fileData[groupIndex][fileId] = null;
            }

            return fileData;
        } else {
            return null;
        }
    }

    /**
     * Empties every unpacked file slot but keeps the array shapes and groupData, so files can be
     * split out again from packed bytes still held.
     */
    public final void clearFiles() {
        for (int i = 0; i < this.fileData.length; ++i) {
            if (this.fileData[i] != null) {
                for (int j = 0; j < this.fileData[i].length; ++j) {
                    this.fileData[i][j] = null;
                }
            }
        }
    }

    /**
     * Requires a group id within groupData; present packed bytes give true at once, otherwise one
     * fetch attempt decides.
     */
    public final boolean ensureGroup(int groupIndex) {
        if (this.groupData[groupIndex] != null) {
            return true;
        } else {
            this.fetchGroup(groupIndex);
            return this.groupData[groupIndex] != null;
        }
    }

    /**
     * Looks up the named group and, when the owning loader's idle cache holds an entry for it,
     * relinks that entry directly after the request list's sentinel so it is served first. The
     * cast assumes this instance is a DownloadChunk.
     */
    public final void moveToFront(String name) {
        name = name.toLowerCase();
        int groupId = this.groupNameTable.lookup(VarEntry.hashName(name));
        if (groupId >= 0) {
            DownloadChunk chunk = (DownloadChunk) this;
            // The cache key is the archive index shifted left 16 bits plus the group id, so index
            // 2 and group 5 give 131077.
            long cacheIndex = (chunk.index << 16) + groupId;
            ResourceLoader loader = chunk.owner;
            CacheEntry ev = (CacheEntry) loader.idleCache.findNode(cacheIndex);
            if (ev != null) {
                // move the cached entry to the front of the request queue
                SessionData head = loader.requestList;
                // Unlinking first keeps the entry from sitting in two places in the list.
                if (ev.queuePrevious != null) {
                    ev.detach();
                }

                LinkedNode sentinel = (LinkedNode) head.data;
                // The entry's own links are set before its neighbours are patched, because the
                // neighbour updates read them.
                ev.queuePrevious = sentinel;
                ev.queueNext = sentinel.queueNext;
                ev.queuePrevious.queueNext = ev;
                ev.queueNext.queuePrevious = ev;
            }
        }
    }

    /**
     * Percent progress for the group named details: 100 once its packed bytes are held or its
     * block is marked loaded, otherwise the owning loader's figure for this archive and group.
     */
    public final int getCompletion() {
        String name = "details".toLowerCase();
        int groupId = this.groupNameTable.lookup(VarEntry.hashName(name));
        DownloadChunk chk = (DownloadChunk) this;
        if (chk.groupData[groupId] != null || chk.blockLoaded[groupId]) {
            return 100;
        }
        return chk.owner.getProgress(chk.index, groupId);
    }

    /**
     * Requests every missing group and keeps going past failures so all requests are issued; the
     * result is true only if every group is present afterwards.
     */
    public final boolean loadAll() {
        boolean ready = true;
        for (int i = 0; i < this.groupIds.length; i++) {
            int id = this.groupIds[i];
            if (this.groupData[id] == null) {
                this.fetchGroup(id);
                if (this.groupData[id] == null) {
                    ready = false;
                }
            }
        }
        return ready;
    }

    /**
     * Consults the name tables only; nothing is fetched or unpacked.
     */
    public final boolean hasFile(String groupName, String fileName) {
        groupName = groupName.toLowerCase();
        fileName = fileName.toLowerCase();
        int groupId = this.groupNameTable.lookup(VarEntry.hashName(groupName));
        if (groupId < 0) {
            return false;
        } else {
            int fileId = this.fileNameTables[groupId].lookup(VarEntry.hashName(fileName));
            return fileId >= 0;
        }
    }


    /**
     * Returns false only when groupData lacks the group, and true without work when every listed
     * file is already unpacked. One missing file makes the whole group unpack, overwriting all of
     * its slots.
     */
    public final boolean loadGroup(int groupIndex, int[] xteaKey) {
        if (this.groupData[groupIndex] == null) {
            return false;
        }
        int fileCount = this.fileCounts[groupIndex];
        int[] fileIds = this.fileIds[groupIndex];
        Object[] objectArray = this.fileData[groupIndex];

        for (int i = 0; i < fileCount; i++) {
            if (objectArray[fileIds[i]] == null) {
                // Unpack group Packet
                byte[] groupPacket;
                // A null key or four zero words skips deciphering.
                if (xteaKey != null && (xteaKey[0] != 0 || xteaKey[1] != 0 || xteaKey[2] != 0 || xteaKey[3] != 0)) {
                    groupPacket = Skeleton2.toByteArray(this.groupData[groupIndex], true);
                    PacketBuffer packet = new PacketBuffer(groupPacket);
                    int length = groupPacket.length;
                    // Deciphering starts after the 5-byte header and covers whole 8-byte blocks
                    // only: a 30-byte packet gives (30 - 5) / 8 = 3 blocks and keeps its last byte
                    // unchanged.
                    packet.position = 5;
                    int k = (length - 5) / 8;

                    // XTEA-decipher the 8-byte blocks after the 5-byte header
                    for (int l = 0; l < k; ++l) {
                        int v0 = packet.readInt();
                        int v1 = packet.readInt();
                        // The starting sum equals delta added 32 times and wrapped to 32 bits, so
                        // 32 rounds of subtracting delta bring it back to zero.
                        int sum = -957401312;
                        int delta = -1640531527;
                        int count = 32;

                        while (count-- > 0) {
                            v1 -= xteaKey[sum >>> 11 & 3] + sum ^ (v0 << 4 ^ v0 >>> 5) + v0;
                            sum -= delta;
                            v0 -= xteaKey[sum & 3] + sum ^ (v1 << 4 ^ v1 >>> 5) + v1;
                        }

                        // Steps back over the two ints just read and overwrites them in place with
                        // the deciphered values.
                        packet.position -= 8;
                        packet.writeIntBigEndian(v0);
                        packet.writeIntBigEndian(v1);
                    }

                    packet.position = 0;
                } else {
                    groupPacket = Skeleton2.toByteArray(this.groupData[groupIndex], false);
                }

                // Decompress group Packet
                byte[] temp = Gzip.decompress(groupPacket);
                // Dropped after decompression, so a later reload of this group needs fetchGroup.
                if (this.discardPacked) {
                    this.groupData[groupIndex] = null;
                }

                // A one-file group is the decompressed data itself, with no length table.
                if (fileCount <= 1) {
                    if (this.discardAfterRead) {
                        objectArray[fileIds[0]] = temp;
                    } else {
                        objectArray[fileIds[0]] = ByteArrayWrapper.wrap(temp);
                    }

                    return true;
                }

                // Multiple files per group
                int fileLengthOffset = temp.length - 1;
                int chunks = temp[fileLengthOffset] & 255;

                PacketBuffer block = new PacketBuffer(temp);
                fileLengthOffset -= fileCount * chunks * 4;
                int[] unknownBytes = new int[fileCount];
                block.position = fileLengthOffset;

                int sum;
                // The first pass sizes each file. Within a chunk row the ints are running deltas:
                // a row of 3 and 2 gives file 0 three bytes and file 1 five bytes.
                for (int c = 0; c < chunks; ++c) {
                    sum = 0;

                    for (int f = 0; f < fileCount; ++f) {
                        sum += block.readInt();
                        unknownBytes[f] += sum;
                    }
                }

                byte[][] compressedArrays = new byte[fileCount][];

                for (int f = 0; f < fileCount; ++f) {
                    compressedArrays[f] = new byte[unknownBytes[f]];
                    unknownBytes[f] = 0;
                }

                // The second pass rereads the same table and copies each piece in order from the
                // start of the data, so for that row file 0 takes bytes 0 to 2 and file 1 bytes 3
                // to 7.
                block.position = fileLengthOffset;
                sum = 0;

                for (int c = 0; c < chunks; ++c) {
                    int lengthSum = 0;

                    for (int f = 0; f < fileCount; ++f) {
                        lengthSum += block.readInt();
                        System.arraycopy(temp, sum, compressedArrays[f], unknownBytes[f], lengthSum);
                        unknownBytes[f] += lengthSum;
                        sum += lengthSum;
                    }
                }

                // Files are stored under their real ids, which can leave null gaps in the slot
                // array.
                for (int f = 0; f < fileCount; ++f) {
                    if (this.discardAfterRead) {
                        objectArray[fileIds[f]] = compressedArrays[f];
                    } else {
                        objectArray[fileIds[f]] = ByteArrayWrapper.wrap(compressedArrays[f]);
                    }
                }

                return true;
            }
        }

        return true;
    }

    /**
     * The format byte must be 5 to 7. Format 6 and above carries an extra int that is read and
     * ignored, and format 7 reads counts and id deltas as smart ints instead of unsigned shorts.
     * Any nonzero flags byte means name hashes follow for groups and files.
     */
    public final void unpack(byte[] data) {
        this.crc = Crc32.compute(0, data.length, data);
        PacketBuffer packet = new PacketBuffer(Gzip.decompress(data));

        int protocol = packet.readUnsignedByte();
        if (protocol >= 5 && protocol <= 7) {
            if (protocol >= 6) {
                packet.readInt(); // skipped
            }

            int flags = packet.readUnsignedByte();
            this.groupCount = protocol >= 7 ? packet.readSmartInt() : packet.readUnsignedShort();

            this.groupIds = new int[this.groupCount];
            int currentId = 0;
            int maxId = -1;

            if (protocol >= 7) {
                for (int i = 0; i < this.groupCount; i++) {
                    // Ids arrive as deltas from the previous id: deltas 0, 1, 3 give ids 0, 1, 4,
                    // and the per-group arrays are then sized 5.
                    this.groupIds[i] = currentId += packet.readSmartInt();
                    if (this.groupIds[i] > maxId) {
                        maxId = this.groupIds[i];
                    }
                }
            } else {
                for (int i = 0; i < this.groupCount; i++) {
                    this.groupIds[i] = currentId += packet.readUnsignedShort();
                    if (this.groupIds[i] > maxId) {
                        maxId = this.groupIds[i];
                    }
                }
            }

            // A group count of 0 leaves maxId at -1 and every per-group array empty.
            int arraySize = maxId + 1;
            this.groupCrcs = new int[arraySize];
            this.groupVersions = new int[arraySize];
            this.fileCounts = new int[arraySize];
            this.fileIds = new int[arraySize][];
            this.groupData = new Object[arraySize];
            this.fileData = new Object[arraySize][];


            if (flags != 0) {
                this.groupNameHashes = new int[arraySize];

                for (int i = 0; i < this.groupCount; i++) {
                    this.groupNameHashes[this.groupIds[i]] = packet.readInt();
                }

                this.groupNameTable = new IntHashTable(this.groupNameHashes, 0);
            }

            // The sections are read in a fixed order (name hashes, CRCs, versions, file counts,
            // file ids, file name hashes); reading them in any other order would misalign every
            // later field.
            for (int i = 0; i < this.groupCount; i++) {
                this.groupCrcs[this.groupIds[i]] = packet.readInt();
            }

            for (int i = 0; i < this.groupCount; i++) {
                this.groupVersions[this.groupIds[i]] = packet.readInt();
            }

            for (int i = 0; i < this.groupCount; i++) {
                this.fileCounts[this.groupIds[i]] = packet.readUnsignedShort();
            }

            if (protocol >= 7) {
                for (int i = 0; i < this.groupCount; i++) {
                    int groupId = this.groupIds[i];
                    int fileCount = this.fileCounts[groupId];
                    this.fileIds[groupId] = new int[fileCount];
                    int fileId = 0;
                    maxId = -1;

                    for (int j = 0; j < fileCount; j++) {
                        this.fileIds[groupId][j] = fileId += packet.readSmartInt();
                        if (this.fileIds[groupId][j] > maxId) {
                            maxId = this.fileIds[groupId][j];
                        }
                    }

                    // The slot array is sized to the highest file id plus one; a group with no
                    // files gets an empty array.
                    this.fileData[groupId] = new Object[maxId + 1];
                }
            } else {
                for (int i = 0; i < this.groupCount; i++) {
                    int groupId = this.groupIds[i];
                    int fileCount = this.fileCounts[groupId];
                    this.fileIds[groupId] = new int[fileCount];
                    int fileId = 0;
                    maxId = -1;

                    for (int j = 0; j < fileCount; j++) {
                        this.fileIds[groupId][j] = fileId += packet.readUnsignedShort();
                        if (this.fileIds[groupId][j] > maxId) {
                            maxId = this.fileIds[groupId][j];
                        }
                    }

                    this.fileData[groupId] = new Object[maxId + 1];
                }
            }

            if (flags != 0) {
                this.fileNameHashes = new int[arraySize][];
                this.fileNameTables = new IntHashTable[arraySize];

                for (int i = 0; i < this.groupCount; i++) {
                    int groupId = this.groupIds[i];
                    int fileCount = this.fileCounts[groupId];
                    // Hashes sit at file-id positions, matching the slot layout, so gaps hold
                    // zero.
                    this.fileNameHashes[groupId] = new int[this.fileData[groupId].length];

                    for (int j = 0; j < fileCount; j++) {
                        this.fileNameHashes[groupId][this.fileIds[groupId][j]] = packet.readInt();
                    }

                    this.fileNameTables[groupId] = new IntHashTable(this.fileNameHashes[groupId], 0);
                }
            }


        } else {
            // Any other format byte throws with an empty message.
            throw new RuntimeException("");
        }
    }
}
