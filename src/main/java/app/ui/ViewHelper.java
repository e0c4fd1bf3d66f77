/*
 * Collects static helpers of several kinds: small integer and string-building arithmetic, provider
 * and ASN.1 registration shortcuts, switch tables that turn 1-based ordinals into names, bit masks
 * or offsets, fragment view visibility handling, and tile height interpolation. The two larger
 * routines work on globals owned by other classes. setupTitleScreen fills CacheDirectory,
 * CacheFiles and ClientState with decoded sprites and a generated flame effect. getItemSprite
 * temporarily redirects the shared Canvas and RasterTables render target to a 36×32 raster,
 * restores it before returning, and caches results in EntityDef.animationCache.
 */
package app.ui;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;

import app.render.CacheDirectory;
import app.render.CacheFiles;
import app.render.CacheRegistry2;
import app.render.Canvas;
import app.render.EntityDef;
import app.render.GameClient;
import app.render.GameFlags;
import app.render.GameTables;
import app.render.ItemSorter;
import app.render.RasterContext;
import app.render.LocLoader;
import app.render.MapRegion2;
import app.render.MessageFactory;
import app.render.MusicTrack;
import app.render.Predicate;
import app.render.Raster;
import app.render.TextureFactory;
import app.render.RasterTables;
import app.render.RequestScheduler;
import app.render.RequestThread;
import app.render.SessionData;
import app.render.AnimatedModel;
import app.render.Attribute;
import app.render.PinInput;
import app.render.ClientState;
import app.render.ClientRuntime;
import app.render.Component;
import app.render.DownloadChunk;
import app.render.ObjectDefinition;
import app.render.TileView;
import app.render.UserPreferences;
import app.render.ValueType;
import app.render.VarEntry;
import app.render.FaceLink;
import app.render.WorldMapSectionType;
import app.render.TileData2;

import java.util.ArrayList;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.jcajce.provider.config.ConfigurableProvider;

public abstract class ViewHelper {
   public static DownloadChunk resourceLoader;
   public static SessionData spriteCache;

   public static int offset;

   /**
    * The provider key is the builder's whole text after the identifier is appended. A builder
    * holding "Alg.Alias.Signature." registers that prefix followed by the identifier, and the
    * builder keeps that text afterwards.
    */
   public static void appendAlgorithm(StringBuilder builder, ASN1ObjectIdentifier identifier, ConfigurableProvider provider, String className) {
      builder.append(identifier);
      provider.addAlgorithm(builder.toString(), className);
   }

   /**
    * base − factor × multiplier + offset in wrapping int arithmetic: (2, 3, 10, 1) gives 5.
    */
   public static int subtractProductAdd(int factor, int multiplier, int base, int offset) {
      return base - factor * multiplier + offset;
   }

   /**
    * Integer division truncates toward zero, so (7, 0, 2, 1) gives 4 and (−7, 0, 2, 0) gives −3; a
    * zero divisor throws ArithmeticException.
    */
   public static int divideOffset(int value, int base, int divisor, int offset) {
      return (value - base) / divisor + offset;
   }

   /**
    * Ordinals 1..9 map to names; any other input returns the four-letter string "null", not a null
    * reference. getCmapOffset maps the same ordinals to the numbers in these names.
    */
   public static String getCmapFormatName(int format) {
      switch (format) {
         case 1:
            return "Format0";
         case 2:
            return "Format2";
         case 3:
            return "Format4";
         case 4:
            return "Format6";
         case 5:
            return "Format8";
         case 6:
            return "Format10";
         case 7:
            return "Format12";
         case 8:
            return "Format13";
         case 9:
            return "Format14";
         default:
            return "null";
      }
   }

   /**
    * Ordinals 1..3 map to names; other values return the string "null".
    */
   public static String getChangeTypeName(int changeType) {
      switch (changeType) {
         case 1:
            return "NONE";
         case 2:
            return "ADDING";
         case 3:
            return "REMOVING";
         default:
            return "null";
      }
   }

   /**
    * Ordinals 2, 3 and 4 match the states visibilityToState returns (VISIBLE, GONE, INVISIBLE),
    * and 1 is REMOVED. Other values return the string "null".
    */
   public static String getVisibilityName(int state) {
      switch (state) {
         case 1:
            return "REMOVED";
         case 2:
            return "VISIBLE";
         case 3:
            return "GONE";
         case 4:
            return "INVISIBLE";
         default:
            return "null";
      }
   }

   /**
    * The converted value picks the action. 0 detaches the view from its parent ViewGroup, and does
    * nothing when there is no parent. 1, 2 and 3 set VISIBLE, GONE and INVISIBLE. Unmatched values
    * do nothing. Messages are logged only when FragmentManager logging is enabled at verbose level
    * 2.
    */
   public static final void setViewVisibility(View view, int state) {
      switch (StringBuilderUtil.IntEnums.ordinal(state)) {
         case 0:
            ViewGroup parent = (ViewGroup)view.getParent();
            if (parent != null) {
               if (FragmentManager.isLoggingEnabled(2)) {
                  Log.v("FragmentManager", "SpecialEffectsController: Removing view " + view + " from container " + parent);
               }

               parent.removeView(view);
               return;
            }
            break;
         case 1:
            if (FragmentManager.isLoggingEnabled(2)) {
               Log.v("FragmentManager", "SpecialEffectsController: Setting view " + view + " to VISIBLE");
            }

            view.setVisibility(0);
            return;
         case 2:
            if (FragmentManager.isLoggingEnabled(2)) {
               Log.v("FragmentManager", "SpecialEffectsController: Setting view " + view + " to GONE");
            }

            view.setVisibility(8);
            return;
         case 3:
            if (FragmentManager.isLoggingEnabled(2)) {
               Log.v("FragmentManager", "SpecialEffectsController: Setting view " + view + " to INVISIBLE");
            }

            view.setVisibility(4);
            return;
         default:
            break;
      }

   }

   /**
    * View.VISIBLE (0), INVISIBLE (4) and GONE (8) become states 2, 4 and 3; any other value throws
    * IllegalArgumentException with the value in its message.
    */
   public static int visibilityToState(int visibility) {
      switch (visibility) {
         case 0:
            return 2;
         case 4:
            return 4;
         case 8:
            return 3;
         default:
            throw new IllegalArgumentException(appendInt(visibility, "Unknown visibility "));
      }
   }

   /**
    * A visible view with alpha exactly 0 counts as state 4, the INVISIBLE state; a visible view at
    * alpha 0.5 gives 2.
    */
   public static int getViewState(View view) {
      return view.getAlpha() == 0.0F && view.getVisibility() == 0 ? 4 : visibilityToState(view.getVisibility());
   }

   /**
    * Coordinates are in 1/128-tile units. Outside tiles 0..103 on either axis, including negative
    * coordinates, the result is 0. Inside, the height is bilinearly interpolated from
    * TileData2.tileHeights for the chosen level. It reads index tileX + 1 and tileY + 1, so each
    * level's arrays need index 104. Example: x = 192 is tile 1 at fraction 64, so each edge height
    * is the mean of its two corners.
    */
   public static final int sampleLightmap(int x, int y, int plane) {
      int tileX = x >> 7;
      int tileY = y >> 7;
      if (tileX >= 0 && tileY >= 0 && tileX <= 103 && tileY <= 103) {
         int level = plane;
         // Below plane 3, bit 2 of the tile's entry in TileData2.tileSettings[1] makes the sample
         // come from the level above.
         if (plane < 3) {
            level = plane;
            if ((TileData2.tileSettings[1][tileX][tileY] & 2) == 2) {
               level = plane + 1;
            }
         }

         // Keeps the position within the tile, 0..127, as the interpolation weight.
         x &= 127;
         y &= 127;
         // bilinear interpolation between the four corner heights of the tile
         int[][] heights = TileData2.tileHeights[level];
         int south = heights[tileX][tileY] * (128 - x) + heights[tileX + 1][tileY] * x >> 7;
         int north = heights[tileX][tileY + 1] * (128 - x) + heights[tileX + 1][tileY + 1] * x >> 7;
         return north * y + south * (128 - y) >> 7;
      } else {
         return 0;
      }
   }

   /**
    * When GameFlags.enabled is already set, only mode 4 has an effect, passed to
    * ItemSorter.setMode. Otherwise the whole setup runs and ends by setting the flag, so a second
    * call takes the short path. Mode 0 calls UserPreferences.refreshSettings(clearLogin) instead
    * of ItemSorter.setMode. The background comes from binaryArchive and the other sprites are
    * looked up by name in spriteArchive.
    */
   public static void setupTitleScreen(DownloadChunk binaryArchive, DownloadChunk spriteArchive, boolean clearLogin, int mode) {
      if (GameFlags.enabled) {
         if (mode == 4) {
            ItemSorter.setMode(4);
         }

      } else {
         if (mode == 0) {
            UserPreferences.refreshSettings(clearLogin);
         } else {
            ItemSorter.setMode(mode);
         }

         Canvas.clear();
         Raster sprite = TextureFactory.decode(binaryArchive.getFileByName("titlewide.jpg", ""));
         CacheFiles.titleBackground = sprite;
         // The mirrored raster copies the full-frame size and vertical offset, but measures its
         // horizontal offset from the other edge: fullWidth 400, width 380 and offsetX 5 give 400
         // − 380 − 5 = 15.
         sprite = new Raster(sprite.width, sprite.height);
         sprite.fullWidth = CacheFiles.titleBackground.fullWidth;
         sprite.fullHeight = CacheFiles.titleBackground.fullHeight;
         sprite.offsetX = sprite.fullWidth - sprite.width - CacheFiles.titleBackground.offsetX;
         sprite.offsetY = CacheFiles.titleBackground.offsetY;

         // horizontally mirrored copy of the title background
         for(int row = 0; row < CacheFiles.titleBackground.height; ++row) {
            for(int col = 0; col < CacheFiles.titleBackground.width; ++col) {
               // Row-major copy that reverses each row: destination column c reads source column
               // width − 1 − c.
               sprite.pixels[CacheFiles.titleBackground.width * row + col] = CacheFiles.titleBackground.pixels[CacheFiles.titleBackground.width * row + CacheFiles.titleBackground.width - 1 - col];
            }
         }

         CacheDirectory.titleBackgroundMirrored = sprite;
         // Flag bits are tested in the order 29, 30, then 8, and the first set bit chooses the
         // logo. A world with several of them set gets the earliest match, and with none set the
         // plain logo loads.
         if ((GameClient.worldFlags & 536870912) != 0) {
            CacheDirectory.logo = CacheFiles.loadSprite(spriteArchive, "logo_deadman_mode");
         } else if ((GameClient.worldFlags & 1073741824) != 0) {
            CacheDirectory.logo = CacheFiles.loadSprite(spriteArchive, "logo_seasonal_mode");
         } else if ((GameClient.worldFlags & 256) != 0) {
            CacheDirectory.logo = CacheFiles.loadSprite(spriteArchive, "logo_speedrunning");
         } else {
            CacheDirectory.logo = CacheFiles.loadSprite(spriteArchive, "logo");
         }

         CacheDirectory.titleBox = CacheFiles.loadSprite(spriteArchive, "titlebox");
         CacheDirectory.titleButton = CacheFiles.loadSprite(spriteArchive, "titlebutton");
         CacheDirectory.titleButtonLarge = CacheFiles.loadSprite(spriteArchive, "titlebutton_large");
         SessionData.playNowText = CacheFiles.loadSprite(spriteArchive, "play_now_text");
         CacheFiles.loadSprite(spriteArchive, "titlebutton_wide42,1");
         GameTables.loadArchive(spriteArchive, "runes");
         CacheDirectory.titleMute = GameTables.loadArchive(spriteArchive, "title_mute");

         CacheFiles.radioButtonSprite0 = CacheFiles.loadSprite(spriteArchive, "options_radio_buttons,0");
         CacheDirectory.radioButtonSprite4 = CacheFiles.loadSprite(spriteArchive, "options_radio_buttons,4");
         Predicate.radioButtonSprite2 = CacheFiles.loadSprite(spriteArchive, "options_radio_buttons,2");
         SessionData.radioButtonSprite6 = CacheFiles.loadSprite(spriteArchive, "options_radio_buttons,6");
         // Checkbox height and the radio button offset are derived from sprite 0, which is
         // dereferenced here; an offsetX of 4 gives an offset of 24.
         Component.checkboxHeight = CacheFiles.radioButtonSprite0.height;
         MessageFactory.radioButtonOffset = CacheFiles.radioButtonSprite0.offsetX + 20;

         // colour palettes and noise buffers for the title screen flames
         ClientRuntime.FlameEffect flames = new ClientRuntime.FlameEffect(2);

         // Each palette has four 64-entry bands. In the first three bands, one byte of the 24-bit
         // value climbs by 4 per step, from 0 to 252, on top of a fixed base. The last band is all
         // 0xFFFFFF. 262144 is 4 << 16 and 1024 is 4 << 8, so they step the high and the middle
         // byte.
         flames.redPalette = new int[256];

         int index;
         int value;
         for(index = 0; index < 64; ++index) {
            value = 262144 * index;
            ((int[])flames.redPalette)[index] = value;
         }

         for(index = 0; index < 64; ++index) {
            value = index * 1024 + 16711680;
            ((int[])flames.redPalette)[index + 64] = value;
         }

         for(index = 0; index < 64; ++index) {
            value = index * 4 + 16776960;
            ((int[])flames.redPalette)[index + 128] = value;
         }

         for(index = 0; index < 64; ++index) {
            ((int[])flames.redPalette)[index + 192] = 16777215;
         }

         // Same band scheme with the bytes ramped in another order: middle byte first, then low
         // byte on base 0x00FF00, then high byte on base 0x00FFFF.
         flames.greenPalette = new int[256];

         for(index = 0; index < 64; ++index) {
            value = index * 1024;
            ((int[])flames.greenPalette)[index] = value;
         }

         for(index = 0; index < 64; ++index) {
            value = index * 4 + 65280;
            ((int[])flames.greenPalette)[index + 64] = value;
         }

         for(index = 0; index < 64; ++index) {
            value = index * 262144 + 65535;
            ((int[])flames.greenPalette)[index + 128] = value;
         }

         for(index = 0; index < 64; ++index) {
            ((int[])flames.greenPalette)[index + 192] = 16777215;
         }

         // Same scheme again: low byte first, then high byte on base 0x0000FF, then middle byte on
         // base 0xFF00FF.
         flames.bluePalette = new int[256];

         for(index = 0; index < 64; ++index) {
            value = index * 4;
            ((int[])flames.bluePalette)[index] = value;
         }

         for(index = 0; index < 64; ++index) {
            value = index * 262144 + 255;
            ((int[])flames.bluePalette)[index + 64] = value;
         }

         for(index = 0; index < 64; ++index) {
            value = index * 1024 + 16711935;
            ((int[])flames.bluePalette)[index + 128] = value;
         }

         for(index = 0; index < 64; ++index) {
            ((int[])flames.bluePalette)[index + 192] = 16777215;
         }

         // Both buffers hold 256 rows of 128 cells, addressed as (row << 7) + column.
         flames.noise = new int[32768];
         flames.blurBuffer = new int[32768];

         for(index = 0; index < ((int[])flames.noise).length; ++index) {
            ((int[])flames.noise)[index] = 0;
         }

         // Seeds 5000 random cells with values 0..255. Positions fall in 0..32767 because
         // Math.random() is below 1, and repeated positions simply overwrite.
         for(index = 0; index < 5000; ++index) {
            value = (int)(Math.random() * 128.0 * 256.0);
            ((int[])flames.noise)[value] = (int)(Math.random() * 256.0);
         }

         // repeatedly average each cell with its four neighbours
         for(index = 0; index < 20; ++index) {
            for(int row = 1; row < 255; ++row) {
               for(int col = 1; col < 127; ++col) {
                  int[] blurred = (int[])flames.blurBuffer;
                  int cell = (row << 7) + col;
                  value = (((int[])flames.noise)[cell + 128] + ((int[])flames.noise)[cell - 128] + ((int[])flames.noise)[cell + 1] + ((int[])flames.noise)[cell - 1]) / 4;
                  blurred[cell] = value;
               }
            }

            // Swapping makes the freshly blurred buffer the source for the next pass, so after the
            // loop noise holds the result of the final pass.
            int[] previous = (int[])flames.noise;
            flames.noise = (int[])flames.blurBuffer;
            flames.blurBuffer = previous;
         }

         // The effect is published to ClientState only after all its buffers are filled.
         ClientState.flameEffect = flames;
         if (clearLogin) {
            CacheDirectory.username = "";
            CacheDirectory.password = "";
            int margin = CacheDirectory.originX;
         }

         FaceLink.step = 0;
         PinInput.text = "";
         CacheDirectory.initialized = true;
         CacheDirectory.transitioning = false;
         // Unless the preferences are muted, one MusicTrack built from ValueType.registry goes to
         // RequestScheduler.scheduleRequests; otherwise MapRegion2.initScene(0, 0) runs.
         if (!TileView.preferences.muted) {
            ArrayList tracks = new ArrayList();
            tracks.add(new MusicTrack(ValueType.registry));
            RequestScheduler.scheduleRequests(tracks, 0, 0, 0, 100, false);
         } else {
            MapRegion2.initScene(0, 0);
         }

         CacheRegistry2.readySlots.clear();
         WorldMapSectionType.cache.closeConnection(false);
         GameFlags.enabled = true;
         // Centres a 765-pixel-wide layout: canvas width 1045 gives originX 140, the login box at
         // 342 and a centre of 522. A canvas narrower than 765 gives a negative origin. The
         // mirrored background is drawn at originX + 382, beside the original, and the logo is
         // centred on that x at y 18.
         CacheDirectory.originX = (Attribute.canvasWidth - 765) / 2;
         CacheDirectory.loginBoxX = CacheDirectory.originX + 202;
         VarEntry.centerX = CacheDirectory.originX + 382;
         CacheFiles.titleBackground.drawAt(CacheDirectory.originX, 0);
         CacheDirectory.titleBackgroundMirrored.drawAt(CacheDirectory.originX + 382, 0);
         CacheDirectory.logo.drawAt(CacheDirectory.originX + 382 - CacheDirectory.logo.width / 2, 18);
      }
   }

   /**
    * Renders an item icon into a new 36×32 raster, or returns null when the item, or a template it
    * depends on, has no model. Unless uncached is true, the result is looked up in and stored into
    * EntityDef.animationCache under a long packed from the arguments. Uncached calls skip both and
    * scale the zoom by 1.5. Some definitions first render another item recursively and layer it
    * under or over the model.
    */
   public static final Raster getItemSprite(int itemId, int quantity, int outline, int shadowColor, int quantityMode, boolean uncached) {
      // Quantity −1 means no count text. Mode 2 survives only for a quantity of exactly 1;
      // otherwise it falls back to mode 1, which always draws the count.
      if (quantity == -1) {
         quantityMode = 0;
      } else if (quantityMode == 2) {
         quantityMode = quantity == 1 ? quantityMode : 1;
      }

      // cache key packs id, quantity, outline, quantity mode and shadow colour
      long key = (long)itemId + ((long)quantity << 16) + ((long)quantityMode << 40) + ((long)shadowColor << 42) + ((long)outline << 38);
      // The key adds fields at bit 0 (id), 16 (quantity), 38 (outline), 40 (mode) and 42 (shadow);
      // for example, item 995, quantity 1, outline 1 and zeros elsewhere give 995 + 65536 + 2^38.
      Raster cached;
      if (!uncached) {
         cached = (Raster)EntityDef.animationCache.get(key);
         if (cached != null) {
            return cached;
         }
      }

      EntityDef definition = LocLoader.loadLocType(itemId);
      // For quantities above 1, the loop scans all ten thresholds and keeps the last non-zero one
      // that is not above the quantity. Thresholds 2, 3, 4, 5 with quantity 4 select the third
      // alternate id. Only alternateIds is null-checked, so alternateThresholds must then have at
      // least ten entries.
      if (quantity > 1) {
         int alternateId = -1;
         if (definition.alternateIds != null) {
            for(int index = 0; index < 10; ++index) {
               int threshold = definition.alternateThresholds[index];
               if (quantity >= threshold && threshold != 0) {
                  alternateId = definition.alternateIds[index];
               }
            }

            if (alternateId != -1) {
               definition = LocLoader.loadLocType(alternateId);
            }
         }
      }

      // Without a model, nothing is drawn or cached.
      AnimatedModel model = definition.getModelCached(1);
      if (model == null) {
         return null;
      } else {
         Raster template;
         // The first set field picks the template. transformId renders clipWidth as quantity 10
         // with outline 1 and no caching. sequenceId renders animationIndex with this call's
         // quantity, outline and shadow. nextSequence renders idleSequence plain. These recursions
         // finish before the render target is saved below, so each nested call saves and restores
         // it on its own. A null template aborts the whole icon.
         if (definition.transformId != -1) {
            template = getItemSprite(definition.clipWidth, 10, 1, 0, 0, true);
            if (template == null) {
               return null;
            }
         } else if (definition.sequenceId != -1) {
            template = getItemSprite(definition.animationIndex, quantity, outline, shadowColor, 0, false);
            if (template == null) {
               return null;
            }
         } else if (definition.nextSequence != -1) {
            template = getItemSprite(definition.idleSequence, quantity, 0, 0, 0, false);
            if (template == null) {
               return null;
            }
         } else {
            template = null;
         }

         // The shared Canvas target (pixels, size, depth buffer and clip) is saved because drawing
         // below goes into the icon's pixels. All four are restored, the row table is rebuilt and
         // the context is re-enabled just before returning.
         int[] savedPixels = Canvas.pixels;
         int savedWidth = Canvas.width;
         int savedHeight = Canvas.height;
         float[] savedDepth = Canvas.depthBuffer;
         int[] savedClip = new int[4];
         Canvas.saveClip(savedClip);
         Raster result = new Raster(36, 32);
         RasterTables.bindTarget(result.pixels, 36, 32, (float[])null);
         Canvas.clear();
         RasterTables.rebuildRowTable();
         RasterTables.setOrigin(16, 16);
         RasterContext context = RasterTables.defaultContext;
         context.enabled = false;
         // Layer order: the next-sequence template goes beneath the model, and the sequence
         // template goes over it before outlining. Outlines and shadow come next, then the
         // transform template and the count text on top.
         if (definition.nextSequence != -1) {
            template.draw(0, 0);
         }

         // modelCount serves as the zoom: 2000 becomes 3000 for uncached icons and 2080 for
         // white-outlined ones.
         int zoom = definition.modelCount;
         if (uncached) {
            zoom = (int)((double)zoom * 1.5D);
         } else if (outline == 2) {
            zoom = (int)((double)zoom * 1.04D);
         }

         // Both tables are indexed by interactType, and their products are shifted right by 16 as
         // 16.16 fixed point: zoom 2000 and a table entry of 32768 give an offset of 1000.
         int sin = RasterTables.sinTable[definition.interactType];
         int cos = RasterTables.cosTable[definition.interactType];
         int offsetY = zoom * sin >> 16;
         int offsetZ = zoom * cos >> 16;
         model.prepare();
         model.draw(definition.minZoom, definition.heightOffset, definition.interactType, definition.rotation, definition.scaleXY + offsetY + model.height / 2, definition.scaleXY + offsetZ);
         if (definition.sequenceId != -1) {
            template.draw(0, 0);
         }

         // Outline 1 draws one outline in colour 1, and outline 2 or more adds a second one in
         // 0xFFFFFF after it. A non-zero shadowColor is applied after both.
         if (outline >= 1) {
            result.outline(1);
         }

         if (outline >= 2) {
            result.outline(16777215);
         }

         if (shadowColor != 0) {
            result.shadow(shadowColor);
         }

         RasterTables.bindTarget(result.pixels, 36, 32, (float[])null);
         if (definition.transformId != -1) {
            template.draw(0, 0);
         }

         // Under 100000 the exact count is shown in the ffff00 tag. Under 10000000 whole thousands
         // with K are shown in the ffffff tag, so 250999 shows 250K. Larger counts show whole
         // millions with M in the 00ff80 tag, so 15500000 shows 15M. The text is drawn at (0, 9)
         // with base colour 16776960.
         if (quantityMode == 1 || quantityMode == 2 && definition.renderPriority == 1) {
            String text;
            if (quantity < 100000) {
               text = concatWithInt("<col=ffff00>", quantity, "</col>");
            } else if (quantity < 10000000) {
               text = "<col=ffffff>" + quantity / 1000 + "K</col>";
            } else {
               text = "<col=00ff80>" + quantity / 1000000 + "M</col>";
            }

            RequestThread.sharedQueue.drawString(text, 0, 9, 16776960, 1);
         }

         // Only cacheable calls store the result; put takes the raster first and the key second.
         if (!uncached) {
            EntityDef.animationCache.put(result, key);
         }

         RasterTables.bindTarget(savedPixels, savedWidth, savedHeight, savedDepth);
         Canvas.restoreClip(savedClip);
         RasterTables.rebuildRowTable();
         context.enabled = true;
         return result;
      }
   }

   /**
    * Exposes the same ordinal conversion that setViewVisibility switches on.
    */
   public static final int mapVisibility(int state) {
      return StringBuilderUtil.IntEnums.ordinal(state);
   }

   /**
    * Maps 1..32 to the single bit 1 << (flag − 1): 3 gives 4, and 32 gives the sign bit
    * Integer.MIN_VALUE. Anything else runs throw null, which raises NullPointerException.
    */
   public static final int toFlagMask(int flag) {
      switch (flag) {
         case 1:
            flag = 1;
            break;
         case 2:
            flag = 2;
            break;
         case 3:
            flag = 4;
            break;
         case 4:
            flag = 8;
            break;
         case 5:
            flag = 16;
            break;
         case 6:
            flag = 32;
            break;
         case 7:
            flag = 64;
            break;
         case 8:
            flag = 128;
            break;
         case 9:
            flag = 256;
            break;
         case 10:
            flag = 512;
            break;
         case 11:
            flag = 1024;
            break;
         case 12:
            flag = 2048;
            break;
         case 13:
            flag = 4096;
            break;
         case 14:
            flag = 8192;
            break;
         case 15:
            flag = 16384;
            break;
         case 16:
            flag = 32768;
            break;
         case 17:
            flag = 65536;
            break;
         case 18:
            flag = 131072;
            break;
         case 19:
            flag = 262144;
            break;
         case 20:
            flag = 524288;
            break;
         case 21:
            flag = 1048576;
            break;
         case 22:
            flag = 2097152;
            break;
         case 23:
            flag = 4194304;
            break;
         case 24:
            flag = 8388608;
            break;
         case 25:
            flag = 16777216;
            break;
         case 26:
            flag = 33554432;
            break;
         case 27:
            flag = 67108864;
            break;
         case 28:
            flag = 134217728;
            break;
         case 29:
            flag = 268435456;
            break;
         case 30:
            flag = 536870912;
            break;
         case 31:
            flag = 1073741824;
            break;
         case 32:
            flag = Integer.MIN_VALUE;
            break;
         default:
            throw null;
      }

      return flag;
   }

   /**
    * Fixed permutation of 1..5 onto 0..4 (1→3, 2→0, 3→2, 4→1, 5→4); other codes throw
    * NullPointerException via throw null.
    */
   public static int mapMoveCode(int code) {
      byte result;
      switch (code) {
         case 1:
            result = 3;
            break;
         case 2:
            result = 0;
            break;
         case 3:
            result = 2;
            break;
         case 4:
            result = 1;
            break;
         case 5:
            result = 4;
            break;
         default:
            throw null;
      }

      return result;
   }

   /**
    * Returns (5 − priority) × 10, so 1 gives 40 and 5 gives 0; values outside 1..5 throw
    * NullPointerException.
    */
   public static int mapPriority(int priority) {
      byte result;
      switch (priority) {
         case 1:
            result = 40;
            break;
         case 2:
            result = 30;
            break;
         case 3:
            result = 20;
            break;
         case 4:
            result = 10;
            break;
         case 5:
            result = 0;
            break;
         default:
            throw null;
      }

      return result;
   }

   /**
    * Returns plane − 2 for 1..6, giving −1..4; other inputs throw NullPointerException.
    */
   public static int mapPlane(int plane) {
      byte result;
      switch (plane) {
         case 1:
            result = -1;
            break;
         case 2:
            result = 0;
            break;
         case 3:
            result = 1;
            break;
         case 4:
            result = 2;
            break;
         case 5:
            result = 3;
            break;
         case 6:
            result = 4;
            break;
         default:
            throw null;
      }

      return result;
   }

   /**
    * Numeric counterpart of getCmapFormatName for the same ordinals: 1→0, 3→4, 7→12, 8→13 and
    * 9→14, each the number in the matching name. Unlisted ordinals throw NullPointerException
    * here, where the name method returns "null".
    */
   public static int getCmapOffset(int format) {
      byte result;
      switch (format) {
         case 1:
            result = 0;
            break;
         case 2:
            result = 2;
            break;
         case 3:
            result = 4;
            break;
         case 4:
            result = 6;
            break;
         case 5:
            result = 8;
            break;
         case 6:
            result = 10;
            break;
         case 7:
            result = 12;
            break;
         case 8:
            result = 13;
            break;
         case 9:
            result = 14;
            break;
         default:
            throw null;
      }

      return result;
   }

   /**
    * Returns value − 2 for 1..24, a range of −1..22; other values throw NullPointerException.
    */
   public static int getOffsetIndex(int value) {
      byte index;
      switch (value) {
         case 1:
            index = -1;
            break;
         case 2:
            index = 0;
            break;
         case 3:
            index = 1;
            break;
         case 4:
            index = 2;
            break;
         case 5:
            index = 3;
            break;
         case 6:
            index = 4;
            break;
         case 7:
            index = 5;
            break;
         case 8:
            index = 6;
            break;
         case 9:
            index = 7;
            break;
         case 10:
            index = 8;
            break;
         case 11:
            index = 9;
            break;
         case 12:
            index = 10;
            break;
         case 13:
            index = 11;
            break;
         case 14:
            index = 12;
            break;
         case 15:
            index = 13;
            break;
         case 16:
            index = 14;
            break;
         case 17:
            index = 15;
            break;
         case 18:
            index = 16;
            break;
         case 19:
            index = 17;
            break;
         case 20:
            index = 18;
            break;
         case 21:
            index = 19;
            break;
         case 22:
            index = 20;
            break;
         case 23:
            index = 21;
            break;
         case 24:
            index = 22;
            break;
         default:
            throw null;
      }

      return index;
   }

   /**
    * (value − base) × scale + offset in wrapping int arithmetic; (255, 128, 10, 5) gives 127 × 10
    * + 5 = 1275. blendChannel uses it to weight the background term by 255 − foregroundAlpha.
    */
   public static int scaleOffset(int value, int base, int scale, int offset) {
      return (value - base) * scale + offset;
   }

   /**
    * a × b + c + d with silent long overflow; (3, 4, 5, 6) gives 23.
    */
   public static long computeLongSum(long a, long b, long c, long d) {
      return a * b + c + d;
   }

   /**
    * Drops startIndex characters from the front and suffixLength from the end: (2, 1, "abcdef")
    * gives "bcd". substring throws StringIndexOutOfBoundsException if the bounds cross or go
    * negative.
    */
   public static String trimSuffix(int suffixLength, int startIndex, String value) {
      return value.substring(startIndex, value.length() - suffixLength);
   }

   /**
    * The value comes before the prefix in the parameter list but after it in the result: (5,
    * "Unknown visibility ") gives "Unknown visibility 5".
    */
   public static String appendInt(int value, String prefix) {
      return new StringBuilder(prefix).append(value).toString();
   }

   /**
    * ("<col=ffff00>", 42, "</col>") gives "<col=ffff00>42</col>".
    */
   public static String concatWithInt(String prefix, int value, String suffix) {
      return new StringBuilder(prefix).append(value).append(suffix).toString();
   }

   public static String concatThree(String first, String second, String third) {
      return new StringBuilder(first).append(second).append(third).toString();
   }

   /**
    * Appends to the caller's builder, which stays changed, and returns all of its contents,
    * including any text it held before.
    */
   public static String appendIntChar(StringBuilder builder, int value, char suffix) {
      builder.append(value);
      builder.append(suffix);
      return builder.toString();
   }

   /**
    * Returns the builder unfinished so the caller can keep appending; buildWideStringBuilder and
    * concatStrings do the same.
    */
   public static StringBuilder buildStringBuilder(String prefix, int value, String suffix) {
      return (new StringBuilder(prefix)).append(value).append(suffix);
   }

   public static StringBuilder buildWideStringBuilder(String prefix, int first, String middle, int second, String suffix) {
      return (new StringBuilder(prefix)).append(first).append(middle).append(second).append(suffix);
   }

   public static StringBuilder concatStrings(String first, String second, String third) {
      return (new StringBuilder(first)).append(second).append(third);
   }

   /**
    * Registers like appendAlgorithm, then returns a fresh builder seeded with nextPrefix for the
    * next key. The passed builder is left holding the full registered key.
    */
   public static StringBuilder appendAlgorithmAndReset(StringBuilder builder, ASN1ObjectIdentifier identifier, ConfigurableProvider provider, String className, String nextPrefix) {
      builder.append(identifier);
      provider.addAlgorithm(builder.toString(), className);
      return new StringBuilder(nextPrefix);
   }

   /**
    * Registers the key as given, without a builder, and starts a new builder from nextPrefix.
    */
   public static StringBuilder addAlgorithmAndStart(ConfigurableProvider provider, String key, String className, String nextPrefix) {
      provider.addAlgorithm(key, className);
      return new StringBuilder(nextPrefix);
   }

   /**
    * Wraps the collected elements in a DERSequence added to target, then returns an empty vector
    * for the next sequence's elements.
    */
   public static ASN1EncodableVector addSequenceAndReset(ASN1EncodableVector elements, ASN1EncodableVector target) {
      target.add(new DERSequence(elements));
      return new ASN1EncodableVector();
   }
}
