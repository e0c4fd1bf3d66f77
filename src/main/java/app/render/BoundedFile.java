/*
 * Wraps a RandomAccessFile opened read-write with a length cap, keeping its own position field in
 * step with every seek, read and write made through it so that writes can be checked against the
 * cap before they happen. Callers construct it, move with seek, use readBytes and writeBytes, then
 * closeFile; finalize closes a file still left open. The class also holds a static routine that
 * places an actor in the scene for drawing, which shares no state with the file code.
 */
package app.render;

import app.ui.ViewHelper;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.SyncFailedException;

public final class BoundedFile {

    /** backing file */
    public RandomAccessFile file;

    /** maximum file length */
    public final long limit;

    /** current file pointer */
    public long position;


    public BoundedFile(File target, long limit) throws IOException {

        try {
            // A limit of -1 means no cap; it becomes Long.MAX_VALUE, so writeBytes in effect has
            // no cap.
            if (-1 == limit) {
                limit = Long.MAX_VALUE;
            }

            // An existing file already longer than the cap is deleted, so the RandomAccessFile
            // below creates it afresh at length zero; a file at or under the cap is kept as it is.
            if (target.length() > limit) {
                target.delete();
            }


            file = new RandomAccessFile(target, "rw");
            this.limit = limit;
            position = 0L;


            // rewrite the first byte, if there is one, so the file is touched
            int probe = file.read();

            if (probe != -1) {
                file.seek(0L);
                file.write(probe);
            }


            // The probe moved the pointer to 1, or left it at 0 on an empty file; seeking back
            // keeps the real pointer equal to position, which starts at 0.
            file.seek(0L);
        } catch (Throwable t) {
            // Any failure is rethrown as it is; a checked IOException reaches callers through the
            // declared throws.
            throw sneakyThrow(t);
        }
    }

    /**
     * Skips a null or not-ready actor and one with showName set. Positions are in units of 1/128
     * tile, so lastMouseX >> 7 is the tile, and only tiles 0-103 on each axis are handled. An
     * actor with an overlay model inside its [firstFrame, lastFrame) window is drawn at once; any
     * other gets its height from ViewHelper.sampleLightmap stored in baseY and is queued.
     */
    public static void processMovement(Actor actor, boolean crowded) {
        if (actor != null && actor.isReady()) {
            if (!actor.showName) {
                actor.skipOverlay = false;

                int cycle = GameClient.cycle;
                if (EntityTables.entityCount > 200 && crowded && actor.keyboardState == actor.lastWorldId) {
                    actor.skipOverlay = true;
                }

                // Example: lastMouseX 1344 gives tile 10, and 1344 & 127 = 64 marks the tile
                // centre used by the de-duplication check below.
                int tileX = actor.lastMouseX >> 7;
                int tileY = actor.lastMouseY >> 7;
                if (tileX >= 0 && tileX < 104 && tileY >= 0 && tileY < 104) {
                    long packedInfo = Actor.packInfo(0, 0, 0, false, actor.spawnTile);
                    int height;
                    int seed;
                    int x;
                    if (actor.overlayModel != null) {
                        int tick = GameClient.cycle;
                        if (tick >= actor.firstFrame && tick < actor.lastFrame) {
                            actor.skipOverlay = false;
                            height = actor.baseY = ViewHelper.sampleLightmap(actor.lastMouseX, actor.lastMouseY, SceneState.seed);
                            actor.lastUpdateTick = GameClient.cycle;
                            seed = SceneState.seed;
                            x = actor.lastMouseX;
                            int y = actor.lastMouseY;
                            int heading = actor.fontSize;
                            int overlayHeight = actor.overlayWidth;
                            MinimapDrawer.minimapSprite.drawActor(seed, overlayHeight, actor.lastX, actor.lastY - overlayHeight + 1, 1 + (actor.animationId - actor.lastX), x, y, height, actor, heading, true, packedInfo, 0);
                            return;
                        }
                    }

                    // The low 7 bits equal to 64 mean the actor stands exactly at the tile centre.
                    // Only such actors are de-duplicated per tile by frameCounter, so a second one on
                    // the same tile is skipped.
                    if ((actor.lastMouseX & 127) == 64 && (actor.lastMouseY & 127) == 64) {
                        if (GameClient.collisionFlags[tileX][tileY] == GameClient.frameCounter) {
                            return;
                        }

                        GameClient.collisionFlags[tileX][tileY] = GameClient.frameCounter;
                    }

                    height = actor.baseY = ViewHelper.sampleLightmap(actor.lastMouseX, actor.lastMouseY, SceneState.seed);
                    actor.lastUpdateTick = GameClient.cycle;
                    MinimapDrawer.minimapSprite.enqueueActor(SceneState.seed, actor.lastMouseX, actor.lastMouseY, height, 60, actor, actor.fontSize, packedInfo, actor.connectionOpen);
                }
            }
        }
    }


    /**
     * Sync failures are swallowed so the file still gets closed; nulling file makes a second call,
     * and the check in finalize, do nothing.
     */
    public final void closeFile(boolean flush) throws IOException {
        if (null != file) {
            if (flush) {
                try {
                    file.getFD().sync();
                } catch (SyncFailedException syncFailedException) {
                }
            }

            file.close();
            file = null;
        }
    }


    public final void seek(long offset) throws IOException {
        this.file.seek(offset);
        this.position = offset;
    }

    public final long length() throws IOException {
        return this.file.length();
    }


    public final int readBytes(byte[] data, int offset, int length) throws IOException {
        // At end of file read returns -1, which is not added, so position only grows by bytes
        // actually read.
        int count = file.read(data, offset, length);
        if (count > 0) {
            position += (long) count;
        }

        return count;
    }


    public final void writeBytes(byte[] data, int offset, int length) throws IOException {
        // Example: position 90, limit 100, length 20 gives 110 > 100, so nothing from data is
        // written; one byte goes at offset limit, position stays 90 and EOFException is thrown.
        if (position + (long) length > limit) {
            file.seek(limit);
            file.write(1);
            throw new EOFException();
        }

        file.write(data, offset, length);
        position += (long) length;
    }


    @Override
    public final void finalize() throws IOException {
        if (null != file) {
            System.out.println("");
            closeFile(false);
        }
    }

    /** Rethrows the given throwable without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
