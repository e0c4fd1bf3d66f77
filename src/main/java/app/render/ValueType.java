/*
 * Describes three typed values, INTEGER, LONG and STRING, each pairing a code, a size, a Java
 * class and a DataType codec, and exposes byteSize as its CodedEnum code. Two static helpers sit
 * alongside: setVar passes a value to the components of a loaded interface group, and
 * projectToScreen turns a scene point into screen coordinates stored on GameClient.
 */
package app.render;

import app.ui.ViewHelper;

public final class ValueType implements CodedEnum {
    public static final ValueType INTEGER = new ValueType(0, 0, Integer.class, new DataType(8));
    public static final ValueType LONG = new ValueType(1, 1, Long.class, new DataType(9));
    public static final ValueType STRING = new ValueType(2, 2, String.class, new DataType(10));
    public static DownloadChunk registry;
    public final int typeCode;
    public final int byteSize;
    public final Class javaType;
    public final Codec codec;

    public ValueType(int typeCode, int byteSize, Class javaType, Codec codec) {
        this.typeCode = typeCode;
        this.byteSize = byteSize;
        this.javaType = javaType;
        this.codec = codec;
    }

    public static final void setVar(int index, int value) {
        if (World.interfaceLoader.loadGroup(index)) {
            // Runs only when loadGroup reports the group at this index as loaded; otherwise the
            // value is not applied.
            ItemSorter.processSounds(World.interfaceLoader.components[index], value);
        }

    }

    // Projects a scene point to screen coordinates; both are set to -1 when it is out of range or behind the camera.
    public static final void projectToScreen(int x, int y, int height) {
        // The bounds are inclusive, so 128 and 13056 themselves are projected.
        if (x >= 128 && y >= 128 && x <= 13056 && y <= 13056) {
            int z = ViewHelper.sampleLightmap(x, y, SceneState.seed) - height;
            x -= CacheFiles.cameraX;
            z -= AsyncLoader.instanceCount;
            y -= MinimapDrawer.minimapCount;
            int pitchSin = RasterTables.sinTable[ChatState.cameraPitch];
            int pitchCos = RasterTables.cosTable[ChatState.cameraPitch];
            int yawSin = RasterTables.sinTable[DefaultKeys.cameraYaw];
            int yawCos = RasterTables.cosTable[DefaultKeys.cameraYaw];
            // Rotation by yaw then pitch uses 16-bit fixed-point sin and cos, hence each >> 16;
            // afterwards rotatedX is the sideways offset, x the vertical offset and y the depth.
            int rotatedX = yawSin * y + x * yawCos >> 16;
            y = y * yawCos - x * yawSin >> 16;
            x = z * pitchCos - pitchSin * y >> 16;
            y = z * pitchSin + pitchCos * y >> 16;
            if (y >= 50) {
                // Depth of at least 50 is divided out: with rotatedX 100, depth 500,
                // projectionScale 512 and viewWidth 512, screenX is 256 + 51200 / 500 = 358.
                GameClient.screenX = GameClient.viewWidth / 2 + rotatedX * GameClient.projectionScale / y;
                GameClient.screenY = GameClient.viewHeight / 2 + x * GameClient.projectionScale / y;
            } else {
                GameClient.screenX = -1;
                GameClient.screenY = -1;
            }

        } else {
            GameClient.screenX = -1;
            GameClient.screenY = -1;
        }
    }

    @Override
    public final int getCode() {
        // Returns byteSize rather than typeCode; for the three constants both are 0, 1 and 2.
        return this.byteSize;
    }
}
