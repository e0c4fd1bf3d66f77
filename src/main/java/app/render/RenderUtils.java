/*
 * Groups static client helpers with a small label component. drawRotatedSprite draws a 20 by 20
 * marker sprite on a circle inside an area, turned toward a camera-rotated offset, when that
 * offset lies in a middle distance band, and otherwise hands drawing to CacheFiles.drawGlyphs.
 * loadReflectionTable reads field and method lookups from a packet, resolves them with reflection,
 * records an error code per failed entry and queues the result on MinimapDrawer.nodeList. read and
 * apply carry a label from a byte stream into a definition.
 */
package app.render;

import app.render.reflect.ReflectUtil;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public final class RenderUtils extends Component {

    /**
     * Set by read and copied into a definition's name by apply.
     */
    public String label;

	public static final void drawRotatedSprite(int x, int y, int dx, int dy, Raster model, GlyphRun run) {
        // Squared-distance test: 4225 is 65 squared and 90000 is 300 squared, so only offsets
        // longer than 65 and shorter than 300 get the rotated marker.
        if (dx * dx + dy * dy > 4225 && dx * dx + dy * dy < 90000) {
            int angle = GameClient.cameraYaw & 2047;
            int FCOS = RasterTables.sinTable[angle];
            int FSIN = RasterTables.cosTable[angle];
            // The offset is rotated by the camera yaw in fixed point and shifted down 16 bits, and
            // atan2 turns it into the marker's direction.
            double angleD = Math.atan2((FCOS * dy + FSIN * dx) >> 16, (FSIN * dy - FCOS * dx) >> 16);
            int radius = run.glyphCount / 2 - 25;
            double spriteX = Math.sin(angleD) * radius;
            double spriteY = Math.cos(angleD) * radius;
            Raster sprites = SessionData.markerSprite;
            // Subtracting 10 moves from the circle point to the top-left corner of the 20 by 20
            // sprite.
            x = x + run.glyphCount / 2 - 10 + (int) spriteX;
            y = y + run.lineCount / 2 - 10 - (int) spriteY - 10;
            // Throws a NullPointerException here, outside the try, when no marker sprite is set.
            sprites.getClass();
            // Any exception while drawing, such as a sample index outside the sprite, ends the
            // drawing silently.
            try {
                int pixels[] = Canvas.pixels;
                // Per-pixel rotation steps in 16.16 fixed point; multiplying by 256 and shifting
                // by 8 keeps them at unit scale.
                int inc1 = (int) (Math.sin(angleD) * 65536D);
                int inc2 = (int) (Math.cos(angleD) * 65536D);
                inc1 = inc1 * 256 >> 8;
                inc2 = inc2 * 256 >> 8;
                // 983040 is 15 << 16, that is 15.0 in the same fixed-point form; the start point
                // is then moved 10 steps back along both rotated axes.
                int argb = 983040;
                int startSin = -10 * inc1;
                int startCos = -10 * inc2;
                int x1 = startCos + startSin + argb;
                int y1 = startCos - startSin + argb;
                int offset = y * Canvas.width + x;
                for (int height = 0; height < 20; height++) {
                    int xIndex = x1;
                    int yIndex = y1;
                    int currentOffset = offset;
                    for (int width = -20; width < 0; width++) {
						int pixel = sprites.pixels[sprites.width * (yIndex >> 16) + (xIndex >> 16)];
                        // Zero pixels are transparent: the output position advances without
                        // writing.
                        if (pixel != 0) {
                            pixels[currentOffset++] = pixel;
                        } else {
                            currentOffset++;
                        }
                        xIndex += inc2;
                        yIndex -= inc1;
                    }
                    x1 += inc1;
                    y1 += inc2;
                    offset += Canvas.width;
                }
            } catch (Exception _ex) {
            }
        } else {
            CacheFiles.drawGlyphs(x, y, dx, dy, model, run);
        }
    }

    public static void loadReflectionTable(PacketBuffer buf) {
        ReflectionEntries entries = new ReflectionEntries();
        // The count is one unsigned byte, so at most 255 entries; every per-entry array is sized
        // to it.
        entries.count = buf.readUnsignedByte();
        entries.signature = buf.readInt();

        entries.kinds = new int[entries.count];
        entries.errors = new int[entries.count];
        entries.fields = new Field[entries.count];
        entries.offsets = new int[entries.count];

        entries.methods = new Method[entries.count];
        entries.bytes = new byte[entries.count][][];

        for (int i = 0; i < entries.count; i++) {
            try {
                int c = buf.readUnsignedByte();
                // Kinds 0 to 2 look up a field, and only kind 1 carries an extra int stored as the
                // entry's offset.
                if (c == 0 || c == 1 || c == 2) {
                    String className = buf.readCString();
                    String fieldName = buf.readCString();
                    int offset = c == 1 ? buf.readInt() : 0;

                    entries.kinds[i] = c;
                    entries.offsets[i] = offset;

                    Class clazz = ClientHelper.descriptorToClass(className);
                    // Classes without a class loader are refused; the SecurityException becomes
                    // error code -2.
                    if (clazz.getClassLoader() == null) {
                        throw new SecurityException();
                    }

                    entries.fields[i] = ReflectUtil.findField(clazz, fieldName);
                } else if (c == 3 || c == 4) {
                    String className = buf.readCString();
                    String methodName = buf.readCString();
                    int count = buf.readUnsignedByte();

                    String[] paramNames = new String[count];
                    for (int j = 0; j < count; j++) {
                        paramNames[j] = buf.readCString();
                    }

                    String returnName = buf.readCString();

                    byte[][] data = new byte[count][];
                    // Only kind 3 carries a length-prefixed byte array per parameter; for kind 4
                    // those slots stay null.
                    if (c == 3) {
                        for (int j = 0; j < count; j++) {
                            int length = buf.readInt();
                            data[j] = new byte[length];
                            buf.readBytes(length, data[j]);
                        }
                    }

                    entries.kinds[i] = c;

                    Class<?>[] paramTypes = new Class[count];
                    for (int j = 0; j < count; j++) {
                        paramTypes[j] = ClientHelper.descriptorToClass(paramNames[j]);
                    }

                    Class<?> returnType = ClientHelper.descriptorToClass(returnName);
                    Class clazz = ClientHelper.descriptorToClass(className);

                    if (clazz.getClassLoader() == null) {
                        throw new SecurityException();
                    }

                    // A method matches on name, parameter count, exact parameter classes and
                    // return type; the loop has no break, so the last match is kept.
                    Method methods[] = ClientHelper.descriptorToClass(className).getDeclaredMethods();
                    for (int j = 0; j < methods.length; j++) {
                        Method method = methods[j];
                        if (ReflectUtil.getName(method).equals(methodName)) {
                            Class<?>[] params = ReflectUtil.getParameterTypes(method);
                            if (params.length == count) {
                                boolean flag = true;
                                for (int k = 0; k < count; k++) {
                                    if (params[k] != paramTypes[k]) {
                                        flag = false;
                                        break;
                                    }
                                }

                                if (flag && returnType == method.getReturnType()) {
                                    entries.methods[i] = method;
                                }
                            }
                        }
                    }

                    entries.bytes[i] = data;
                }
            } catch (ClassNotFoundException ex) {
                // Failures are caught per entry, so the loop goes on, and are coded -1 unknown
                // class, -2 refused, -3 null, -4 other exception, -5 any other throwable.
                entries.errors[i] = -1;
            } catch (SecurityException ex) {
                entries.errors[i] = -2;
            } catch (NullPointerException ex) {
                entries.errors[i] = -3;
            } catch (Exception ex) {
                entries.errors[i] = -4;
            } catch (Throwable ex) {
                entries.errors[i] = -5;
            }
        }

        MinimapDrawer.nodeList.add(entries);
    }

	public static final void clearPendingUpdates() {
        if (IdGenerator.enabled) {
            // Runs only while the flag is set and clears it after, so each listed actor's
            // visibility is reset to UNKNOWN once per setting of the flag.
            for (int k = 0; k < EntityTables.entityCount; k++) {
                GameClient.actors[EntityTables.entityIndices[k]].visibilityState = DataType.UNKNOWN;
            }

            IdGenerator.enabled = false;
        }
    }

    /**
     * Copies the label into the given definition.
     */
    @Override
    public final void apply(ConfigDefinition2 definition) {
        definition.name = label;
    }

    /**
     * Reads the label string, then a trailing integer that is discarded.
     */
    @Override
    public final void read(ByteReader buf) {
        label = buf.readCString();
        // The trailing int is read only to move past it.
        buf.readInt();
    }

}
