/*
 * Moves three static values one step toward their targets per call: CacheFiles.cameraX toward
 * camX, AsyncLoader.instanceCount toward camY, and MinimapDrawer.minimapCount toward camZ. A
 * downward step is the distance times WorkerTask2.nextId over 1000 plus LocMapEntry.smoothing. An
 * upward step adds LocMapEntry.smoothing to TextAppender.interpolate's result. Each step is
 * clamped so it never passes the target.
 */
package app.render;

import app.render.text.TextAppender;

public abstract class ValueSmoother {

    public static String label;
    public static final int[] masks;

    static {
        masks = new int[33];
        int mask = 0;
        int bit = 2;
        // Each pass records the mask, then widens it by one bit as bit doubles, so masks[1] is 1
        // and masks[2] is 3, with masks[i] having the low i bits set.
        for (int i = 0; i < 32; i++) {
            masks[i] = mask;
            mask |= bit - 1;
            bit += bit;
        }
        masks[32] = -1;
    }

    public static final void smoothValues(int camX, int camY, int camZ) {
        // 1. Update CacheFiles.cameraX (X)
        if (CacheFiles.cameraX < camX) {
            CacheFiles.cameraX = TextAppender.interpolate(camX - CacheFiles.cameraX, WorkerTask2.nextId, 1000, CacheFiles.cameraX) + LocMapEntry.smoothing;
            // The clamp stops an upward overshoot, and a value left at the target makes the
            // downward check below do nothing.
            if (CacheFiles.cameraX > camX) CacheFiles.cameraX = camX;
        }
        if (CacheFiles.cameraX > camX) {
            // With nextId 500 and smoothing 2, a value 100 above camX drops by 52.
            CacheFiles.cameraX -= (CacheFiles.cameraX - camX) * WorkerTask2.nextId / 1000 + LocMapEntry.smoothing;
            if (CacheFiles.cameraX < camX) CacheFiles.cameraX = camX;
        }

        // 2. Update AsyncLoader.instanceCount (Y)
        if (AsyncLoader.instanceCount < camY) {
            AsyncLoader.instanceCount = TextAppender.interpolate(camY - AsyncLoader.instanceCount, WorkerTask2.nextId, 1000, AsyncLoader.instanceCount) + LocMapEntry.smoothing;
            if (AsyncLoader.instanceCount > camY) AsyncLoader.instanceCount = camY;
        }
        if (AsyncLoader.instanceCount > camY) {
            AsyncLoader.instanceCount -= (AsyncLoader.instanceCount - camY) * WorkerTask2.nextId / 1000 + LocMapEntry.smoothing;
            if (AsyncLoader.instanceCount < camY) AsyncLoader.instanceCount = camY;
        }

        // 3. Update MinimapDrawer.minimapCount (Z)
        if (MinimapDrawer.minimapCount < camZ) {
            MinimapDrawer.minimapCount = TextAppender.interpolate(camZ - MinimapDrawer.minimapCount, WorkerTask2.nextId, 1000, MinimapDrawer.minimapCount) + LocMapEntry.smoothing;
            if (MinimapDrawer.minimapCount > camZ) MinimapDrawer.minimapCount = camZ;
        }
        if (MinimapDrawer.minimapCount > camZ) {
            MinimapDrawer.minimapCount -= (MinimapDrawer.minimapCount - camZ) * WorkerTask2.nextId / 1000 + LocMapEntry.smoothing;
            if (MinimapDrawer.minimapCount < camZ) MinimapDrawer.minimapCount = camZ;
        }
    }
}
