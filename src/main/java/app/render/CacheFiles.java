package app.render;

import java.io.DataInputStream;
import java.io.File;
import java.net.URL;
import java.util.concurrent.ExecutorService;

/**
 * The game clock (FrameLimiter or TickThrottle, see WidgetRenderer.createClock), and a holder of
 * shared statics: the cache files, the scene base and camera, the sprite decoder's output, the
 * title sprites, and small helpers of the loaders and interface code.
 */
public abstract class CacheFiles {
   // Sleeps until the next tick is due; returns how many game ticks to run.
   public abstract int waitForTicks(int minStep);

   // Forgets past timings, so the next wait starts a fresh schedule.
   public abstract void reset();

   public static File cacheDir;
   public static File datFile;
   public static ReferenceCache randomFile;
   public static ReferenceCache mainDat;
   public static ReferenceCache mainIdx255;
   // The master index (archive 255), read through mainDat and mainIdx255.
   public static CacheWriter2 masterIndex;
   public static ExecutorService executor;
   // Pool slot sizes, parallel to ReleaseChannel.sizes and WorkerTask2.byteTables.
   public static int[] bufferSizes;

   // Scene base in tiles (the X base is Constants.mapBaseX), and the region it was built for.
   public static int mapBaseY;
   public static int regionX;
   // Camera position in scene units (128 a tile); its height and Y are AsyncLoader.instanceCount
   // and MinimapDrawer.minimapCount.
   public static int cameraX;
   public static int pendingCount;
   public static boolean viewportMouseActive;
   public static int viewportHoverCount;
   // Tags of the models drawn under the pointer this frame, farthest first: the tick's menu reads them.
   public static long[] viewportHoverTags = new long[1000];
   public static int viewportMouseX;
   public static int viewportMouseY;

   public static byte[][][] overlayShapes;
   public static int[] hueBuffer;

   // Left by TileOverlay.decodeArchive: one palette-index array per sprite.
   public static byte[][] spritePixels;
   public static Raster titleBackground;
   public static ModelSprite radioButtonSprite0;
   public static ModelSprite fileTable;
   public static ModelSprite fileIndex;
   public static ModelSprite[] scrollbarArrows;

   // Stored value type ids 0, 1 and 2 (int, long, string) in the codes ModeResolver maps.
   public static final int[] modeCodes = {1, 3, 2};
   public static int definitionCount;
   public static long lastMillis;
   public static long millisOffset;

   // Windows-1252 code points of bytes 128 to 159; 0 where the byte has none.
   public static final char[] charTable = {'\u20ac', '\0', '\u201a', '\u0192', '\u201e', '\u2026', '\u2020', '\u2021', '\u02c6', '\u2030', '\u0160', '\u2039', '\u0152', '\0', '\u017d', '\0', '\0', '\u2018', '\u2019', '\u201c', '\u201d', '\u2022', '\u2013', '\u2014', '\u02dc', '\u2122', '\u0161', '\u203a', '\u0153', '\0', '\u017e', '\u0178'};
   // Accented letters kept in names that CharFilter does not allow by itself.
   public static final char[] charSetA = "\u00c0\u00c1\u00c2\u00c3\u00c4\u00c5\u00c7\u00c8\u00c9\u00ca\u00cb\u00cc\u00cd\u00ce\u00cf\u00d1\u00d2\u00d3\u00d4\u00d5\u00d6\u00d9\u00da\u00db\u00dc\u00dd\u00e0\u00e1\u00e2\u00e3\u00e4\u00e5\u00e7\u00e8\u00e9\u00ea\u00eb\u00ec\u00ed\u00ee\u00ef\u00f1\u00f2\u00f3\u00f4\u00f5\u00f6\u00f9\u00fa\u00fb\u00fc\u00fd\u00ff".toCharArray();
   public static final char[] charSetB = "\u0152\u0153\u0178".toCharArray();
   // Chat icon bytes 0 to 36 name these mod icon sprites.
   public static final int[] digitValues = new int[37];

   static {
      for (int i = 0; i < digitValues.length; ++i) {
         digitValues[i] = i;
      }
   }

   /**
    * The group's first sprite, or null when the group or its data is missing.
    */
   public static ModelSprite loadSprite(Archive archive, String name) {
      int group = archive.getGroupId(name);
      if (group < 0) {
         return null;
      }
      byte[] data = archive.getFileDecoded(group, archive.getFileId(group, ""), null);
      if (data == null) {
         return null;
      }
      TileOverlay.decodeArchive(data);
      return Definition.getAll()[0];
   }

   // The site's pages live on subdomains of the configured host: "secure" gives https://secure.<host>/.
   public static String buildUrl(String subdomain, boolean https) {
      return (https ? "https://" : "http://") + subdomain + "." + ClientParams.hostOverride + "/";
   }

   /**
    * Polls the world list fetch, starting it on the first call. True once the list has arrived
    * and SceneHelper.overlays holds it; a failed fetch is dropped so a later call starts again.
    */
   public static boolean loadWorldList() {
      try {
         CacheSlot request = Locale2.worldSelectRequest;
         if (request == null) {
            Locale2.worldSelectRequest = GameShell.loader.enqueue(4, 0, new URL(WorldList.url));
         } else if (request.state == 2) {
            Locale2.worldSelectRequest = null;
         } else if (request.state == 1) {
            Locale2.worldSelectRequest = null;
            DataInputStream in = (DataInputStream) request.value;
            byte[] data = new byte[in.readInt()];
            in.readFully(data);
            in.close();
            ByteReader buffer = new ByteReader(data);
            int count = buffer.readUnsignedShort();
            ScriptCommands[] worlds = new ScriptCommands[count];
            for (int i = 0; i < count; ++i) {
               ScriptCommands world = worlds[i] = new ScriptCommands();
               world.state = buffer.readUnsignedShort();
               world.flags = buffer.readInt();
               world.text = buffer.readStringRaw();
               world.label = buffer.readStringRaw();
               world.offset = buffer.readUnsignedByte();
               world.count = (short) buffer.readUnsignedShort();
               world.width = i;
            }
            SceneHelper.overlays = worlds;
            ScriptCommands.tempA = count;
            return true;
         }
      } catch (Exception e) {
         e.printStackTrace();
         Locale2.worldSelectRequest = null;
      }
      return false;
   }

   // The next connection goes to this world.
   public static void changeWorld(ScriptCommands world) {
      GameClient.currentWorld = world.state;
      GameClient.currentWorldFlags = world.flags;
      ServerInfo.worldHost = world.text;
   }

   // Draws the interface group's top-level components inside the clip.
   public static final void drawInterface(int group, int left, int top, int right, int bottom, int x, int y, int slot) {
      if (World.interfaceLoader.loadGroup(group)) {
         WidgetRenderer.drawWidgetTree(World.interfaceLoader.components[group], -1, left, top, right, bottom, x, y, slot);
      }
   }

   // Closes an open sub-interface: it leaves the table, its group may be dropped, and the
   // component it sat in is redrawn.
   public static final void release(IdGenerator node, boolean unload) {
      int group = node.startX;
      int parent = (int) node.key;
      node.unlink();
      if (unload) {
         World.interfaceLoader.unloadGroup(group);
      }
      SpriteFrame frame = World.interfaceLoader.getComponentById(parent);
      if (frame != null) {
         Renderer.markDirty(frame);
      }
      if (GameClient.rootInterface != -1) {
         ValueType.setVar(GameClient.rootInterface, 1);
      }
   }

   /**
    * A spot animation definition, decoded from config group 13 and cached.
    */
   public static ObjectDef2 getDefinition(int id) {
      ObjectDef2 def = (ObjectDef2) ObjectDef2.bigModelCache.get((long) id);
      if (def != null) {
         return def;
      }
      def = new ObjectDef2();
      def.id = id;
      def.definitionGroup = -1;
      def.resizeX = 128;
      def.resizeY = 128;
      byte[] data = ObjectDef2.defaultStore.getFileDecoded(13, id, null);
      if (data != null) {
         ByteReader in = new ByteReader(data);
         for (int opcode = in.readUnsignedByte(); opcode != 0; opcode = in.readUnsignedByte()) {
            if (opcode == 1) {
               def.modelId = in.readUnsignedShort();
            } else if (opcode == 2) {
               def.definitionGroup = in.readUnsignedShort();
            } else if (opcode == 4) {
               def.resizeX = in.readUnsignedShort();
            } else if (opcode == 5) {
               def.resizeY = in.readUnsignedShort();
            } else if (opcode == 6) {
               def.rotation = in.readUnsignedShort();
            } else if (opcode == 7) {
               def.ambient = in.readUnsignedByte();
            } else if (opcode == 8) {
               def.contrast = in.readUnsignedByte();
            } else if (opcode == 40 || opcode == 41) {
               int count = in.readUnsignedByte();
               short[] from = new short[count];
               short[] to = new short[count];
               for (int i = 0; i < count; ++i) {
                  from[i] = (short) in.readUnsignedShort();
                  to[i] = (short) in.readUnsignedShort();
               }
               if (opcode == 40) {
                  def.originalColors = from;
                  def.replacementColors = to;
               } else {
                  def.textureSrc = from;
                  def.textureDst = to;
               }
            }
         }
      }
      ObjectDef2.bigModelCache.put(def, (long) id);
      return def;
   }

   // An underlay definition (config group 1), cached.
   public static PolynomialSolver getUnderlay(int id) {
      PolynomialSolver def = (PolynomialSolver) PolynomialSolver.cache.get((long) id);
      if (def == null) {
         def = new PolynomialSolver();
         byte[] data = PolynomialSolver.store.getFileDecoded(1, id, null);
         if (data != null) {
            def.decode(new PacketBuffer(data));
         }
         PolynomialSolver.cache.put(def, (long) id);
      }
      return def;
   }

   // An overlay definition (config group 4), cached.
   public static ClientHelper getOverlay(int id) {
      ClientHelper def = (ClientHelper) ClientHelper.definitionCache.get((long) id);
      if (def == null) {
         def = new ClientHelper();
         byte[] data = ClientHelper.store.getFileDecoded(4, id, null);
         if (data != null) {
            def.decode(new ByteReader(data));
         }
         ClientHelper.definitionCache.put(def, (long) id);
      }
      return def;
   }

   // The polynomial's value at x, coefficients in ascending powers (Horner's rule).
   public static float evaluate(float[] coefficients, int degree, float x) {
      float value = coefficients[degree];
      for (int i = degree - 1; i >= 0; --i) {
         value = value * x + coefficients[i];
      }
      return value;
   }

   // The object id of a scene tag (bits 17 and up, see Actor.computeTag).
   public static int getIdFromKey(long key) {
      return (int) (key >>> 17 & 0xffffffffL);
   }

   // The Windows-1252 byte of a character; '?' for one it cannot encode.
   public static byte toByte(char c) {
      if (c > 0 && c < 128 || c >= 160 && c <= 255) {
         return (byte) c;
      }
      for (int i = 0; i < charTable.length; ++i) {
         if (charTable[i] == c && c != 0) {
            return (byte) (128 + i);
         }
      }
      return 63;
   }

   // The colour of a level against the player's: red when far above, green when far below.
   public static String levelColorTag(int level, int playerLevel) {
      int diff = playerLevel - level;
      int color;
      if (diff < -9) {
         color = 0xff0000;
      } else if (diff < -6) {
         color = 0xff3000;
      } else if (diff < -3) {
         color = 0xff7000;
      } else if (diff < 0) {
         color = 0xffb000;
      } else if (diff > 9) {
         color = 0x00ff00;
      } else if (diff > 6) {
         color = 0x40ff00;
      } else if (diff > 3) {
         color = 0x80ff00;
      } else if (diff > 0) {
         color = 0xc0ff00;
      } else {
         color = 0xffff00;
      }
      return ColourTag.colorTag(color);
   }

   // Components with a client content type act only where the client handles that type on a
   // click; this client handles none, so their actions stay local.
   public static boolean canUse(SpriteFrame widget) {
      return false;
   }

   // A changed setting can alter what any open interface shows, so every slot is redrawn.
   public static void refresh() {
      for (int i = 0; i < GameClient.widgetCount; ++i) {
         GameClient.widgetDirtyA[i] = true;
      }
   }

   // Script ops 1708/2708: a kind-11 component drops its fetched text and is back where it was
   // before ops 1130/1150 gave it one (isExpanded false until new text is ready).
   public static void resetFrame(SpriteFrame frame) {
      if (frame.kind == 11 && frame.textData != null) {
         frame.textData.reset();
         frame.textData = null;
         frame.mode = -1;
      }
   }

   // Script ops 7300-7499 and 7700-8099: none exists in this client.
   public static int executeFileOp(int opcode) {
      return 2;
   }

   // Turns the camera's pitch and yaw toward the targets by the rule ValueSmoother moves its
   // position with; yaw takes the shorter way round.
   public static final void resetFiles(int pitch, int yaw) {
      int speed = WorkerTask2.nextId;
      int step = LocMapEntry.smoothing;
      if (ChatState.cameraPitch < pitch) {
         ChatState.cameraPitch += (pitch - ChatState.cameraPitch) * speed / 1000 + step;
         if (ChatState.cameraPitch > pitch) {
            ChatState.cameraPitch = pitch;
         }
      }
      if (ChatState.cameraPitch > pitch) {
         ChatState.cameraPitch -= (ChatState.cameraPitch - pitch) * speed / 1000 + step;
         if (ChatState.cameraPitch < pitch) {
            ChatState.cameraPitch = pitch;
         }
      }
      int turn = yaw - DefaultKeys.cameraYaw & 2047;
      if (turn > 1024) {
         turn -= 2048;
      }
      if (turn > 0) {
         int moved = turn * speed / 1000 + step;
         DefaultKeys.cameraYaw = DefaultKeys.cameraYaw + Math.min(moved, turn) & 2047;
      } else if (turn < 0) {
         int moved = -turn * speed / 1000 + step;
         DefaultKeys.cameraYaw = DefaultKeys.cameraYaw - Math.min(moved, -turn) & 2047;
      }
   }

   /**
    * A minimap dot: the offset from the player turns with the map, and only the parts of the
    * sprite inside the map's round mask are drawn.
    */
   public static final void drawGlyphs(int x, int y, int dx, int dy, Raster sprite, GlyphRun mask) {
      if (dx * dx + dy * dy > 6400) {
         return;
      }
      int angle = GameClient.cameraYaw & 2047;
      int sin = RasterTables.sinTable[angle];
      int cos = RasterTables.cosTable[angle];
      int rx = cos * dx + sin * dy >> 16;
      int ry = cos * dy - sin * dx >> 16;
      int left = mask.glyphCount / 2 + rx - sprite.width / 2;
      int top = mask.lineCount / 2 - ry - sprite.height / 2;
      for (int row = 0; row < sprite.height; ++row) {
         int line = top + row;
         if (line < 0 || line >= mask.lineCount) {
            continue;
         }
         int start = mask.offsets[line];
         int end = start + mask.advances[line];
         for (int col = 0; col < sprite.width; ++col) {
            int px = left + col;
            int color = sprite.pixels[row * sprite.width + col];
            if (color != 0 && px >= start && px < end) {
               int screenX = x + px;
               int screenY = y + line;
               if (screenX >= Canvas.clipLeft && screenX < Canvas.clipRight && screenY >= Canvas.clipTop && screenY < Canvas.clipBottom) {
                  Canvas.pixels[screenY * Canvas.width + screenX] = color;
               }
            }
         }
      }
   }
}
