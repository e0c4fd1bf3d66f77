package app.render;

import java.util.Arrays;

/**
 * Shared statics: the sprite decoder's output (TileOverlay.decodeArchive), the scene builder's
 * per-level wall shading and occlusion flags, the cache folder names, interface selections, the
 * chat text code and the sound rate converter; the 3D viewport fit; and some script op ranges.
 */
public class CacheFileNames {
   // Left by TileOverlay.decodeArchive; heights stay in MidiUtil.scratch, the tallest in
   // ErrorReporter.maxHeight.
   public static int spriteCount;
   public static int maxWidth;
   public static int[] xOffsets;
   public static int[] yOffsets;
   public static int[] widths;
   public static int[] palette;

   // Per level, 105 by 105 tiles: occlusion flags and the wall shading under them.
   public static int[][][] levelFlags;
   public static byte[][][] levelBytes;

   // Folder names tried under each of CachePaths.paths.
   public static String[] names;
   // Identity kit definitions in the config archive.
   public static int count;
   public static int menuWidth;
   public static int selected = -1;
   public static int tileX;
   public static int archiveId;
   // The body colours a player's kit colours replace (slots 0 to 4, beside
   // ComponentType.shortBuffers).
   public static short[] recolorSources = {60, 70, 80, 90, 100};
   public static Protocol activeProtocol;
   // The chat text code, and the converter of sound effects to the output rate (null when the
   // rates match).
   public static Huffman decoder;
   public static RateConverter rateConverter;

   /**
    * Fits the 3D view into the box at x, y: its size is held within the scripts' limits (ops 6202)
    * and centred in the box. Applied, it becomes the viewport, with a projection scale that keeps
    * the vertical view angle: the field of view (ops 6200) moves from low to high as the height
    * goes from 334 to 434.
    */
   public static void computeViewport(int x, int y, int width, boolean apply, int height) {
      int w = Math.max(GameClient.minViewportWidth, Math.min(width, GameClient.maxViewportWidth));
      int h = Math.max(GameClient.minViewportHeight, Math.min(height, GameClient.maxViewportHeight));
      GameClient.computedViewportWidth = w;
      GameClient.computedViewportHeight = h;
      if (apply) {
         int step = Math.max(0, Math.min(h - 334, 100));
         int fieldOfView = (GameClient.fieldOfViewHigh - GameClient.fieldOfViewLow) * step / 100 + GameClient.fieldOfViewLow;
         GameClient.viewportX = x + (width - w) / 2;
         GameClient.viewportY = y + (height - h) / 2;
         GameClient.viewportWidth = w;
         GameClient.viewportHeight = h;
         GameClient.viewWidth = w;
         GameClient.viewHeight = h;
         GameClient.projectionScale = h * fieldOfView * 2 / 334;
      }
   }

   // The camera distance for a zoom at this viewport height: scaled by the zoom limits (ops 6201),
   // from low to high as the height goes from 334 to 434, over 256.
   public static int adjustZoom(int zoom, int height) {
      int step = Math.max(0, Math.min(height - 334, 100));
      int scale = (GameClient.zoomLimitHigh - GameClient.zoomLimitLow) * step / 100 + GameClient.zoomLimitLow;
      return zoom * scale / 256;
   }

   // Zeroes the first count samples of the mix buffer before a sweep adds into it.
   public static void clearSamples(int count, int[] buffer) {
      Arrays.fill(buffer, 0, count, 0);
   }

   /**
    * Script ops 1200-1299 (2200-2299 on the component whose id is popped first): what a component
    * shows as its model. 1200, 1205 and 1212 show an item (id, then count; its 2D angles, offsets
    * and zoom, the zoom made for a 32 wide slot and scaled to the component's width), with the
    * count drawn as the item says, never, or always; 1201 an NPC head; 1202 the player's head.
    */
   public static int executeLocaleOp(int opcode, boolean flag) {
      SpriteFrame component;
      if (opcode >= 2000) {
         component = World.interfaceLoader.getComponentById(RegionLoader.spriteIds[--ScriptState.stackPointer]);
         opcode -= 1000;
      } else {
         component = flag ? RegionLoader.primaryFont : RegionLoader.secondaryFont;
      }
      if (opcode == 1200 || opcode == 1205 || opcode == 1212) {
         ScriptState.stackPointer -= 2;
         int itemId = RegionLoader.spriteIds[ScriptState.stackPointer];
         int count = RegionLoader.spriteIds[ScriptState.stackPointer + 1];
         component.cursorPos = itemId;
         component.rightBound = count;
         EntityDef item = LocLoader.loadLocType(itemId);
         component.marginTop = item.rotation;
         component.marginRight = item.scaleXY;
         component.marginBottom = item.interactType;
         component.spacing = item.minZoom;
         component.autoSize = item.heightOffset;
         component.maxWidth = item.modelCount;
         if (opcode == 1205) {
            component.alignment = 0;
         } else if (opcode == 1212 || item.renderPriority == 1) {
            component.alignment = 1;
         } else {
            component.alignment = 2;
         }
         if (component.cropLeft > 0) {
            component.maxWidth = component.maxWidth * 32 / component.cropLeft;
         }
      } else if (opcode == 1201) {
         component.primaryType = 2;
         component.primaryId = RegionLoader.spriteIds[--ScriptState.stackPointer];
      } else if (opcode == 1202) {
         component.primaryType = 3;
         component.primaryId = 0;
      } else {
         return 2;
      }
      Renderer.markDirty(component);
      return 1;
   }

   /**
    * Script ops 3300-3399: the client's state. 3300 the clock; 3308 the player's position packed
    * as plane << 28 | x << 14 | y, and 3309 to 3311 its x, y and plane unpacked; 3312 whether the
    * world is a members' world; 3318 the world number and 3324 its flags.
    */
   public static int handleStateOp(int opcode) {
      int[] stack = RegionLoader.spriteIds;
      if (opcode == 3300) {
         stack[ScriptState.stackPointer++] = GameClient.cycle;
      } else if (opcode == 3308) {
         int x = (SessionData.viewState.lastMouseX >> 7) + Constants.mapBaseX;
         int y = (SessionData.viewState.lastMouseY >> 7) + CacheFiles.mapBaseY;
         stack[ScriptState.stackPointer++] = (SceneState.seed << 28) + (x << 14) + y;
      } else if (opcode == 3309) {
         int coord = stack[--ScriptState.stackPointer];
         stack[ScriptState.stackPointer++] = coord >> 14 & 16383;
      } else if (opcode == 3310) {
         int coord = stack[--ScriptState.stackPointer];
         stack[ScriptState.stackPointer++] = coord & 16383;
      } else if (opcode == 3311) {
         int coord = stack[--ScriptState.stackPointer];
         stack[ScriptState.stackPointer++] = coord >> 28;
      } else if (opcode == 3312) {
         stack[ScriptState.stackPointer++] = GameClient.members ? 1 : 0;
      } else if (opcode == 3318) {
         stack[ScriptState.stackPointer++] = GameClient.currentWorld;
      } else if (opcode == 3324) {
         stack[ScriptState.stackPointer++] = GameClient.currentWorldFlags;
      } else {
         return 2;
      }
      return 1;
   }

   // Script ops 3600-3699 (friend and ignore list queries) and 6700-6799: this client keeps no
   // list the scripts could read and has no ops in the second range, so none is handled.
   public static int handleStringOp(int opcode) {
      return 2;
   }

   public static int handleTimeOp(int opcode) {
      return 2;
   }

   /**
    * Script ops 4000-4099: integer arithmetic on the int stack, operands in push order. Add,
    * subtract, multiply, divide; a random number below n, and up to n; linear interpolation;
    * adding a percentage; setting, clearing and testing a bit; remainder; power and root; and,
    * or; minimum, maximum; and scaling by a fraction.
    */
   public static int handleMathOp(int opcode) {
      int[] stack = RegionLoader.spriteIds;
      if (opcode == 4004 || opcode == 4005) {
         int n = stack[--ScriptState.stackPointer];
         stack[ScriptState.stackPointer++] = (int) (Math.random() * (opcode == 4005 ? n + 1 : n));
         return 1;
      }
      if (opcode == 4006) {
         ScriptState.stackPointer -= 5;
         int y0 = stack[ScriptState.stackPointer];
         int y1 = stack[ScriptState.stackPointer + 1];
         int x0 = stack[ScriptState.stackPointer + 2];
         int x1 = stack[ScriptState.stackPointer + 3];
         int x = stack[ScriptState.stackPointer + 4];
         stack[ScriptState.stackPointer++] = y0 + (y1 - y0) * (x - x0) / (x1 - x0);
         return 1;
      }
      if (opcode == 4018) {
         ScriptState.stackPointer -= 3;
         long value = stack[ScriptState.stackPointer];
         long divisor = stack[ScriptState.stackPointer + 1];
         long multiplier = stack[ScriptState.stackPointer + 2];
         stack[ScriptState.stackPointer++] = (int) (value * multiplier / divisor);
         return 1;
      }
      if (opcode < 4000 || opcode > 4017) {
         return 2;
      }
      ScriptState.stackPointer -= 2;
      int a = stack[ScriptState.stackPointer];
      int b = stack[ScriptState.stackPointer + 1];
      int result;
      switch (opcode) {
         case 4000: result = a + b; break;
         case 4001: result = a - b; break;
         case 4002: result = a * b; break;
         case 4003: result = a / b; break;
         case 4007: result = a + a * b / 100; break;
         case 4008: result = a | 1 << b; break;
         case 4009: result = a & ~(1 << b); break;
         case 4010: result = (a & 1 << b) != 0 ? 1 : 0; break;
         case 4011: result = a % b; break;
         case 4012: result = a == 0 ? 0 : (int) Math.pow(a, b); break;
         case 4013: result = a == 0 ? 0 : b == 0 ? Integer.MAX_VALUE : (int) Math.pow(a, 1.0 / b); break;
         case 4014: result = a & b; break;
         case 4015: result = a | b; break;
         case 4016: result = Math.min(a, b); break;
         default: result = Math.max(a, b); break;
      }
      stack[ScriptState.stackPointer++] = result;
      return 1;
   }
}
