/*
 * Keeps fixed 2048-slot tables indexed by entity index, plus the counters that go with them.
 * initLocalPlayer fills these tables from a bit reader in two steps. First it builds the local
 * Actor from a 30-bit position word. Then it reads one 18-bit region word for each other index and
 * queues that index in freeIndices. MinimapDrawer reads entityCount and entityIndices back as the
 * list of active actors.
 */
package app.render;

public abstract class EntityTables {
    public static final byte[] entityFlags = new byte[2048];
    public static final MoveMode[] entityStates = new MoveMode[2048];
    public static final PacketBuffer[] entityBuffers = new PacketBuffer[2048];
    public static final int[] entityIndices = new int[2048];
    public static final int[] freeIndices = new int[2048];
    public static final int[] entityPackedPos = new int[2048];
    public static final int[] entityOffsets = new int[2048];
    public static final int[] entityTargets = new int[2048];
    public static final int[] entityRefs = new int[2048];
    public static final PacketBuffer scratchBuffer = new PacketBuffer(new byte[5000]);
    public static VarTypeRegistry entityLoader;
    public static int entityCount = 0;
    public static int freeCount = 0;
    public static int lastIndex = 0;

    public static final void initLocalPlayer(BitReader reader) {
        // Switches the reader into bit mode. The matching alignToByte at the end returns it to a
        // byte boundary, so the caller can go on reading whole bytes.
        reader.byteToBitPosition();
        int localIndex = GameClient.localIndex;
        GameClient.actors[localIndex] = SessionData.viewState = new Actor();
        SessionData.viewState.spawnTile = localIndex;
        // Bits 28-29 hold the plane, bits 14-27 hold x and bits 0-13 hold y. For example,
        // (1<<28)+(3200<<14)+3300 decodes to plane 1, x 3200, y 3300.
        int packed = reader.readBits(30);
        byte plane = (byte)(packed >> 28);
        int x = packed >> 14 & 16383;
        int y = packed & 16383;
        SessionData.viewState.scriptIntStack[0] = x - Constants.mapBaseX;
        // Gives a fine position at 128 units per tile, with half the size times 128 added to reach
        // the centre. Size 1 on local tile 10 gives 64+1280=1344.
        SessionData.viewState.lastMouseX = SessionData.viewState.getSize() * 64 + SessionData.viewState.scriptIntStack[0] * 128;
        SessionData.viewState.scriptIntSlots[0] = y - CacheFiles.mapBaseY;
        SessionData.viewState.lastMouseY = SessionData.viewState.getSize() * 64 + SessionData.viewState.scriptIntSlots[0] * 128;
        SessionData.viewState.floorLevel = plane;
        SceneState.seed = plane;
        // Any buffer already stored for the local index is applied to the new actor right away.
        if (entityBuffers[localIndex] != null) {
            SessionData.viewState.decodeNpc(entityBuffers[localIndex]);
        }

        // The local player is the only active entity after this step; every other index goes into
        // freeIndices.
        entityCount = 1;
        entityIndices[entityCount - 1] = localIndex;
        entityFlags[localIndex] = 0;
        freeCount = 0;

        // Starts at 1, so index 0 is never read or queued.
        for (int index = 1; index < 2048; ++index) {
            if (localIndex != index) {
                // 18 bits: 2 bits plane, 8 bits region x, 8 bits region y
                int bits = reader.readBits(18);
                int regionPlane = bits >> 16 & 3;
                int regionX = bits >> 8 & 255;
                int regionY = bits & 255;
                // Packs the values into the same 28/14-bit layout as the local position word, with
                // the region coordinates in place of tile coordinates.
                entityPackedPos[index] = (regionPlane << 28) + (regionX << 14) + regionY;
                entityOffsets[index] = 0;
                entityTargets[index] = -1;
                freeIndices[freeCount++] = index;
                entityFlags[index] = 0;
            }
        }

        reader.alignToByte();
    }
}
