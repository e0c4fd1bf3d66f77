/*
 * Holds one interface component's state in public fields and turns it into drawable resources.
 * getFrame returns a Raster, either fetched from sourceUrl through loadFromUrl or read from the
 * sprite archive by frame id. In both cases applyTransforms flips, pads, outlines and tints it,
 * and the result is cached in the InterfaceLoader's caches. buildSpanMask derives per-row span
 * data from that raster, loadTileSet loads the Font used by text editing, and getModel builds,
 * lights, caches and optionally animates a 3D model chosen by a type code. The text methods expand
 * token templates and push pending markup into the TextEditor reached through binding; updateState
 * drives that editor once per call. The static badSprite flag is cleared at the start of getFrame,
 * loadTileSet and getModel and set when the resource they need could not be produced.
 */
package app.render;

import app.compat.bridge.TaggedHolder;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Matcher;

public final class SpriteFrame extends LinkNode {
   /**
    * Only the value 2 is tested in this class, by isExpanded, which in turn gates hit testing in
    * containsPoint.
    */
   public int mode = -1;
   public boolean needsLayout = false;
   public int columns = 0;
   public int alignment = 2;
   public String tooltip = "";
   /**
    * Font file id for text editing; loadTileSet reads this same id from both the sprite archive
    * and the texture archive, and -1 means no font, which also makes updateState skip its font
    * setup.
    */
   public int imageId = -1;
   /**
    * Read by applyTransforms: above zero it pads a trimmed frame by up to this many pixels per
    * side, 1 gives one outline pass and 2 or more gives a second pass; it is also a field of every
    * frame cache key.
    */
   public int outlineWidth = 0;
   public int rows = 0;
   public boolean focused = false;
   public int selectedIndex = 0;
   public byte[][] maskBytes;
   public int marginTop = 0;
   public int manualActivation = 0;
   public Object[] clipCache;
   public Object[] animCache;
   public int marginLeft = 0;
   public int autoSize = 0;
   public Object[] edgeCache;
   public int[] tileIndices;
   public int bufferSize = 0;
   public int hitIndex = -1;
   public Object[] textureCache;
   /**
    * Nonzero values are passed to Raster.applyTint after the outline passes and form the top field
    * of the long frame cache keys, so each tint gets its own cached raster.
    */
   public int tintColor = 0;
   /**
    * When set, applyTransforms reverses the row order of the pixels, which is a vertical flip, and
    * mirrors offsetY inside the full height.
    */
   public boolean rotated;
   public int rightBound = 0;
   /**
    * Supplies the TextEditor, canvas holder and viewport returned by getSettings, getCanvas and
    * getLayout; while it is null all three return null and updateState returns false at once.
    */
   public CacheInitializer binding;
   public boolean hasTransparency = false;
   public int selectedId = -1;
   /**
    * Pending markup that applyMarkup converts and hands to TextEditor.replaceText, then resets to
    * the empty string so it is applied only once.
    */
   public String textBefore = "";
   /**
    * Pending markup that applyMarkup converts and writes into the editor's setText buffer, then
    * resets to the empty string.
    */
   public String textAfter = "";
   public int opacity = 1;
   /**
    * When set, applyTransforms reverses each row, a horizontal flip, and mirrors offsetX inside
    * the full width.
    */
   public boolean mirrored;
   public boolean dismissed = false;
   public Object[] pathCache;
   public int sharpness = 0;
   public int hueShift = 0;
   public byte[][] frameBytes;
   public int scrollStep = 0;
   public int contrast = 0;
   public Object[] strokeCache;
   public boolean isSelectable = false;
   public String confirmLabel = "Ok";
   public Object[] blurCache;
   public int altId = -1;
   public Object[] overlayCache;
   public int idleTicks = 0;
   public int waitTicks = 0;
   public int delayTicks = 0;
   public Object[] fillCache;
   public int cropRight = 0;
   public int selectionEnd = 0;
   public boolean pressed = false;
   public Object[] regionCache;
   public Object[] effectCache;
   public int zOrder = 0;
   public boolean isVisibleOnly = false;
   /**
    * Archive frame id used by getFrame when the alternate frame is not requested; -1 means no
    * archive frame.
    */
   public int frameIndex = -1;
   public String hint = "";
   public Object[] alphaCache;
   /**
    * Alternate archive frame id; buildSpanMask uses it only when it is not -1, while getFrame uses
    * it whenever asked, even when it is -1, and then returns null.
    */
   public int altFrameIndex = -1;
   /**
    * Maps template strings to integer indices; getNamedIndex looks up textData.template in it, and
    * hasNamedValues reports whether it holds anything.
    */
   public HashMap indexByName;
   public HashMap extraMap;
   public Object[] frameCache;
   public Object[] glyphCache;
   public boolean wrapText = false;
   public int gapSize = 0;
   /**
    * Template and token list read by getFormattedText, collectIntValues, getNamedIndex and
    * containsPoint, each of which only uses it when kind is 11.
    */
   public TextTemplate textData;
   public int pauseTicks = 0;
   public int glowRadius = 0;
   public int fadeIn = 0;
   public int marginBottom = 0;
   public int marginRight = 0;
   public Object[] regionImages;
   public Object[] layerCache;
   public FillStyle fillStyle = FillStyle.SOLID;
   public int lastKey = -1;
   public int selectedRow = 0;
   public String[] fileNames;
   public int startTick = 0;
   public int repeatCount = 0;
   /**
    * Multiplies textData.bounds[1] and bounds[3] in containsPoint to get the vertical extent in
    * pixels.
    */
   public int scaleY = 0;
   public boolean armed = false;
   public SpriteFrame parent = null;
   public SpriteFrame[] children;
   public Object[] bevelCache;
   public int[] sequenceIds;
   public int[] frameIndices;
   public int contentHeight = 0;
   public Object[] shapeCache;
   public int[] namedIds;
   public boolean released = false;
   public int blurRadius = 0;
   public int[] regionHeights;
   public int[] regionWidths;
   public int bottomBound = 0;
   public int currentFrame = -1;
   public int offsetY = 0;
   public int previousFrame = -1;
   public int fadeOut = 0;
   public Object[] shadowCache;
   public boolean grabbed = false;
   public int cropLeft = 0;
   public int spacing = 0;
   public Object[] sharpenCache;
   public int[] offsetCodes;
   public int[][] offsetTable;
   public boolean frozen = false;
   public Object[] tintCache;
   public String label;
   /**
    * When set, getFrame first tries to fetch and decode an image from this address, using it as
    * the key in lruCache and as the prefix of the secondaryLruCache key.
    */
   public String sourceUrl;
   /**
    * Component kind: 11 enables the template methods and hit testing, and isTextual accepts 11 and
    * 12.
    */
   public int kind;
   public int cursorPos = -1;
   public int leftBound = 0;
   public EntityModel entityData;
   /**
    * Model type code for getModel when the alternate model is not active; the handled codes are 1,
    * 2, 3, 4 and 6, and any other returns null.
    */
   public int primaryType = 1;
   public int primaryId = -1;
   public int altModelId = -1;
   public int[] timings;
   public Object[] borderCache;
   public Object[] flipCache;
   public int alignPadding = 0;
   public int topBound = 0;
   public int maxWidth = 100;
   public int brightness = 0;
   public Object[] gradientCache;
   public int highlightedIndex = -1;
   public int[] keyFrames;
   public int tickCount = 0;
   public Object[] skewCache;
   /**
    * Multiplies textData.bounds[0] and bounds[2] in containsPoint to get the horizontal extent in
    * pixels.
    */
   public int scaleX = 0;
   public boolean isLocked = false;
   public Object[] glowCache;
   public boolean wasReady = false;
   public boolean enabled = false;
   /**
    * Set by readListener whenever it decodes a non-empty argument list; nothing in this class
    * clears it.
    */
   public boolean hasListener = false;
   public int pageIndex = 0;
   public Object[] highlightCache;
   public String title = "";
   public Object[] outlineCache;
   public Object[] tileCache;
   public int offsetX = 0;
   public Object[] scaleCache;
   public Object[] regionCaches;
   public int groupId = -1;
   public int groupIndex = -1;
   public Object[] pixelCache;
   public Object[] maskCache;
   public Object[] shaderCache;
   // Raw height (cropLeft is the raw width) and the computed y (cropRight is the computed x).
   public int cropTop = 0;
   public int boundsWidth = 0;
   public int endTick = 0;
   public int loopCount = 0;
   public int scrollX = 0;
   public int scrollY = 0;
   public int spriteAngle = 0;
   public int anchorX = -1;
   public int anchorY = -1;
   public boolean isHidden = false;
   public boolean ready = false;
   public int[] regionOffsets;
   public Object[] dropCache;
   public Object[] rotateCache;
   public Object[] onLoadArgs;
   public Object[] onCloseArgs;
   public Object[] triggerArgs;
   public Object[] scriptArgs;
   public Object[] closeListener;
   /**
    * Static, so every SpriteFrame shares it; a caller has to read it straight after its own
    * getFrame, loadTileSet or getModel call, before another call resets it.
    */
   public static boolean badSprite;

   /**
    * Reads a one-byte unsigned count, so at most 255 values, followed by that many 4-byte ints; a
    * count of 0 gives null rather than an empty array.
    */
   public static int[] readIntArray(ByteReader buffer) {
      int count = buffer.readUnsignedByte();
      if(count == 0) {
         return null;
      } else {
         int[] values = new int[count];

         for(int i = 0; i < count; ++i) {
            values[i] = buffer.readInt();
         }

         return values;
      }
   }

   /**
    * Tries the URL image first and falls back to the archive frame only when that yields null, so
    * an unloaded or failed URL silently shows the archive frame. badSprite is set only on an
    * archive miss, never for URL problems.
    */
   public final Raster getFrame(InterfaceLoader service, boolean preferAlt, MessageFactory source) {
      badSprite = false;
      if(this.sourceUrl != null) {
         // Any of the four transform settings means the shared untransformed URL raster cannot be
         // returned as is, so a transformed copy is kept under its own key.
         boolean transformed = this.rotated || this.mirrored || this.outlineWidth != 0 || this.tintColor != 0;
         Raster frame;
         if(transformed) {
            // Concatenates the flags and numbers with no separator; for example rotated, not
            // mirrored, outline 2 and tint 0 give sourceUrl + "1020".
            String cacheKey = this.sourceUrl + (this.rotated?1:0) + (this.mirrored?1:0) + this.outlineWidth + this.tintColor;
            Raster cached = (Raster)service.secondaryLruCache.get(cacheKey);
            if(cached != null) {
               frame = cached;
            } else {
               // loadFromUrl returns the raster held in the URL holder, so it is copied before
               // transforming; applyTransforms replaces pixels and rewrites width, height and
               // offsets on the object it is given.
               Raster source1 = this.loadFromUrl(service, source);
               frame = null;
               if(source1 != null) {
                  Raster raster = new Raster(source1.width, source1.height);
                  raster.fullWidth = source1.fullWidth;
                  raster.fullHeight = source1.fullHeight;
                  raster.offsetX = source1.offsetX;
                  raster.offsetY = source1.offsetY;

                  int i;
                  for(i = 0; i < source1.pixels.length; ++i) {
                     raster.pixels[i] = source1.pixels[i];
                  }

                  this.applyTransforms(raster);
                  service.secondaryLruCache.put(cacheKey, raster);
                  frame = raster;
               }
            }
         } else {
            // Untransformed URL rasters are returned straight from the holder, so every caller
            // shares that one object.
            frame = this.loadFromUrl(service, source);
         }

         if(frame != null) {
            return frame;
         }
      }

      int frameId;
      if(preferAlt) {
         frameId = this.altFrameIndex;
      } else {
         frameId = this.frameIndex;
      }

      if(frameId == -1) {
         return null;
      } else {
         // Example: tint 0, mirrored, not rotated, outline 1, frame 5 gives 2^39 + 2^36 + 5.
         // buildSpanMask computes the same number for its own cache.
         long cacheKey = ((long)this.tintColor << 40) + ((this.mirrored?1L:0L) << 39) + ((this.rotated?1L:0L) << 38) + ((long)this.outlineWidth << 36) + frameId;
         Raster cached = (Raster)service.largeCache.get(cacheKey);
         if(cached != null) {
            return cached;
         } else {
            // A freshly loaded raster belongs to this call alone, so it is transformed in place
            // without copying.
            Raster loaded = RecordTable.loadFromArchive(frameId, service.spriteArchive);
            if(loaded == null) {
               badSprite = true;
               return null;
            } else {
               this.applyTransforms(loaded);
               // largeCache.put takes the value first and the key second, the reverse of the
               // secondaryLruCache and lruCache calls above.
               service.largeCache.put(loaded, cacheKey);
               return loaded;
            }
         }
      }
   }

   /**
    * Fetches lazily. The first call for an address stores a holder in lruCache at once, so later
    * calls never start a second fetch, and a malformed address leaves a holder with nothing in it.
    * Each call returns the decoded raster or null, so callers simply call again on later frames.
    */
   public final Raster loadFromUrl(InterfaceLoader service, MessageFactory source) {
      if(this.sourceUrl != null && source != null) {
         ResourceHolder holder = (ResourceHolder)service.lruCache.get(this.sourceUrl);
         if(holder == null) {
            String url = this.sourceUrl;
            holder = new ResourceHolder();
            try {
               holder.primary = source.fetchConfig(new URL(url));
            } catch (MalformedURLException ex) {
               holder.primary = null;
            }

            service.lruCache.put(this.sourceUrl, holder);
         }

         // Decoding waits until the fetched config's version is no longer -1; then the data, if
         // any, is decoded once and primary is dropped, so a fetch that ended without data keeps
         // returning null.
         if(holder.secondary == null && holder.primary != null && holder.primary.version != -1) {
            if(holder.primary.data != null) {
               holder.secondary = TextureFactory.decode(holder.primary.data);
            }

            holder.primary = null;
         }

         return holder.secondary;
      } else {
         return null;
      }
   }

   /**
    * Applies a fixed order: vertical flip, horizontal flip, padding, outline passes, tint. The
    * flips must come before the padding because the padding reads the flipped offsets. Every step
    * that reshapes the image assigns a new pixel array instead of writing into the old one.
    */
   public final void applyTransforms(Raster frame) {
      int[] pixels;
      if(this.rotated) {
         pixels = new int[frame.width * frame.height];
         int pixelCount = 0;

         int offsets;
         for(offsets = frame.height - 1; offsets >= 0; --offsets) {
            for(int i = 0; i < frame.width; ++i) {
               pixels[pixelCount++] = frame.pixels[i + offsets * frame.width];
            }
         }

         frame.pixels = pixels;
         // Keeps the image in the mirrored place inside the full canvas; for example fullHeight
         // 32, height 20 and offsetY 4 give a new offsetY of 32 - 20 - 4 = 8.
         frame.offsetY = frame.fullHeight - frame.height - frame.offsetY;
      }

      if(this.mirrored) {
         pixels = new int[frame.width * frame.height];
         int index = 0;

         for(int row = 0; row < frame.height; ++row) {
            for(int col = frame.width - 1; col >= 0; --col) {
               pixels[index++] = frame.pixels[col + row * frame.width];
            }
         }

         frame.pixels = pixels;
         // Same reflection horizontally; fullWidth 32, width 10 and offsetX 3 give 32 - 10 - 3 =
         // 19.
         frame.offsetX = frame.fullWidth - frame.width - frame.offsetX;
      }

      int padding = this.outlineWidth;
      // Padding only happens when the raster is trimmed smaller than its full canvas; an untrimmed
      // raster is outlined inside its existing bounds.
      if(padding > 0 && (frame.width != frame.fullWidth || frame.height != frame.fullHeight)) {
         int left = frame.offsetX;
         int padLeft;
         // Each side grows by the outline width, capped by the room left inside the full canvas.
         // Example: padding 2, offsetX 1, width 10, fullWidth 12 gives padLeft 1 and padRight 12 -
         // 1 - 10 = 1, so the new width is 12.
         if(padding > left) {
            padLeft = left;
         } else {
            padLeft = padding;
         }

         int padRight;
         if(frame.width + (padding + left) > frame.fullWidth) {
            padRight = frame.fullWidth - left - frame.width;
         } else {
            padRight = padding;
         }

         int top = frame.offsetY;
         int padTop;
         if(padding > top) {
            padTop = top;
         } else {
            padTop = padding;
         }

         int padBottom;
         if(frame.height + (padding + top) > frame.fullHeight) {
            padBottom = frame.fullHeight - top - frame.height;
         } else {
            padBottom = padding;
         }

         int newWidth = padRight + (padLeft + frame.width);
         int newHeight = frame.height + (padTop + padBottom);
         int[] padded = new int[newWidth * newHeight];

         // Copies every old row into the larger array, shifted right by padLeft and down by
         // padTop; the new border stays 0.
         for(int row = 0; row < frame.height; ++row) {
            for(int col = 0; col < frame.width; ++col) {
               padded[(row + padTop) * newWidth + col + padLeft] = frame.pixels[row * frame.width + col];
            }
         }

         frame.pixels = padded;
         frame.width = newWidth;
         frame.height = newHeight;
         // Moving the offsets back by the padding keeps the original pixels at the same canvas
         // position.
         frame.offsetX -= padLeft;
         frame.offsetY -= padTop;
      }

      // An outline width of 1 gives one outline pass; 2 or more gives a second pass with colour
      // 0xFFFFFF. The width beyond 2 only changes the padding.
      if(this.outlineWidth >= 1) {
         frame.applyOutline(1);
      }

      if(this.outlineWidth >= 2) {
         frame.applyOutline(16777215);
      }

      if(this.tintColor != 0) {
         frame.applyTint(this.tintColor);
      }

   }

   /**
    * Returns the font for imageId from smallCache, or loads it on a miss. An imageId of -1 returns
    * null without setting badSprite, while a failed load sets it.
    */
   public final Font loadTileSet(InterfaceLoader service) {
      badSprite = false;
      int fileId = this.imageId;
      if(fileId == -1) {
         return null;
      } else {
         Font cached = (Font)service.smallCache.get(fileId);
         if(cached != null) {
            return cached;
         } else {
            fileId = this.imageId;
            Font tileSet = null;
            // The sprite archive file is read and passed to TileOverlay.decodeArchive before the
            // texture archive file with the same id is decoded into the Font; if the sprite file
            // is absent, no decoding is attempted.
            byte[] data = service.spriteArchive.getFileDecoded(fileId, 0, (int[])null);
            if(data != null) {
               TileOverlay.decodeArchive(data);
               tileSet = WorldMapArea.decode(service.textureArchive.getFileDecoded(fileId, 0, (int[])null));
            }

            if(tileSet != null) {
               service.smallCache.put(tileSet, (long)this.imageId);
               return tileSet;
            } else {
               badSprite = true;
               return null;
            }
         }
      }
   }

   /**
    * Chooses a type and id, builds and lights the model on a cache miss, then applies an animation
    * frame when a sequence is given. Without a sequence the cached model itself is returned, so
    * callers must not alter it.
    */
   public final AnimatedModel getModel(InterfaceLoader service, Model2 sequence, int frame, boolean active, EntityModel appearance, ObjectDefinition npc, Constants override) {
      badSprite = false;
      int modelId;
      int modelType;
      // The active state always uses altId as a type-1 model, whatever primaryType says.
      if(active) {
         modelId = this.altId;
         modelType = 1;
      } else {
         modelType = this.primaryType;
         modelId = this.primaryId;
      }

      if(modelType == 6) {
         if(npc == null) {
            return null;
         }

         modelId = npc.id;
      }

      // Type 0, or type 1 without an id, means no model and returns null without setting
      // badSprite.
      if(modelType == 0 || modelType == 1 && modelId == -1) {
         return null;
      }

      // An enabled override turns a type-6 request into a type-3 build, so the model comes from
      // the appearance argument instead of the definition found by the npc's id.
      if(override != null && override.enabled && modelType == 6) {
         modelType = 3;
      }

      // Example: type 1, id 500 gives (1 << 16) + 500 = 66036; the override flags are ORed in from
      // bit 20, so different overrides cache separately.
      long cacheKey = (modelType << 16) + modelId;
      if(override != null) {
         cacheKey |= override.flags << 20;
      }

      AnimatedModel model = (AnimatedModel)service.mediumCache.get(cacheKey);
      if(model == null) {
         // Default lighting; only type 4 adds the definition's own ambient and contrast to these
         // bases.
         int lightContrast = 768;
         int lightAmbient = 64;
         Model3 data;
         if(modelType == 1) {
            data = Model3.load(modelId, service.modelArchive);
         } else if(modelType == 2) {
            data = Mode.loadDefinition(modelId).buildModelFor(null);
         } else if(modelType == 3) {
            if(appearance == null) {
               data = null;
            } else if(appearance.overrideId != -1) {
               data = Mode.loadDefinition(appearance.overrideId).buildModelFor(null);
            } else {
               // every kit and worn item model has to be loaded before the body can be built
               boolean missing = false;
               // First pass only checks availability. Slot values 256 to 511 name a kit record
               // (value minus 256) with up to five part models, values from 512 up name an item
               // definition (value minus 512), and lower values add nothing.
               for(int slot = 0; slot < 12; ++slot) {
                  int item = appearance.colorIds[slot];
                  if(item >= 256 && item < 512) {
                     TileData kit = WorkerTask2.loadTypeRecord(item - 256);
                     boolean ready = true;
                     for(int part = 0; part < 5; ++part) {
                        int partId = kit.indices[part];
                        if(partId != -1 && !ItemDefinition.modelArchive.isFileReady(partId, 0)) {
                           ready = false;
                        }
                     }

                     if(!ready) {
                        missing = true;
                     }
                  }

                  if(item >= 512) {
                     item -= 512;
                     EntityDef definition = LocLoader.loadLocType(item);
                     int gender = appearance.gender;
                     int primary = definition.sizeY;
                     int secondary = definition.sizeZ;
                     // Gender 1 reads the ambient and contrast fields as model ids in place of
                     // sizeY and sizeZ; both passes make the same choice.
                     if(gender == 1) {
                        primary = definition.ambient;
                        secondary = definition.contrast;
                     }

                     boolean ready;
                     if(primary == -1) {
                        ready = true;
                     } else {
                        ready = ItemDefinition.modelArchive.isFileReady(primary, 0);
                        if(secondary != -1 && !ItemDefinition.modelArchive.isFileReady(secondary, 0)) {
                           ready = false;
                        }
                     }

                     if(!ready) {
                        missing = true;
                     }
                  }
               }

               // Any missing model makes the build return null with badSprite set, and nothing is
               // cached, so a later call builds the body once the files are ready.
               if(missing) {
                  data = null;
               } else {
                  Model3[] parts = new Model3[12];
                  int count = 0;
                  for(int slot = 0; slot < 12; ++slot) {
                     int item = appearance.colorIds[slot];
                     if(item >= 256 && item < 512) {
                        TileData kit = WorkerTask2.loadTypeRecord(item - 256);
                        Model3[] kitParts = new Model3[5];
                        int kitCount = 0;
                        for(int part = 0; part < 5; ++part) {
                           int partId = kit.indices[part];
                           if(partId != -1) {
                              kitParts[kitCount] = Model3.load(partId, ItemDefinition.modelArchive);
                              ++kitCount;
                           }
                        }

                        // Kit parts are merged into one model, then recoloured from lumaBlock to
                        // chromaBlockU and retextured from chromaBlockV to alphaBlock, pairing the
                        // arrays by index.
                        Model3 kitModel = new Model3(kitParts, kitCount);
                        if(kit.lumaBlock != null) {
                           for(int i = 0; i < kit.lumaBlock.length; ++i) {
                              kitModel.recolor(kit.lumaBlock[i], kit.chromaBlockU[i]);
                           }
                        }

                        if(kit.chromaBlockV != null) {
                           for(int i = 0; i < kit.chromaBlockV.length; ++i) {
                              kitModel.retexture(kit.chromaBlockV[i], kit.alphaBlock[i]);
                           }
                        }

                        parts[count] = kitModel;
                        ++count;
                     }

                     if(item >= 512) {
                        item -= 512;
                        EntityDef definition = LocLoader.loadLocType(item);
                        int gender = appearance.gender;
                        int primary = definition.sizeY;
                        int secondary = definition.sizeZ;
                        if(gender == 1) {
                           primary = definition.ambient;
                           secondary = definition.contrast;
                        }

                        Model3 itemModel;
                        if(primary == -1) {
                           itemModel = null;
                        } else {
                           itemModel = Model3.load(primary, ItemDefinition.modelArchive);
                           if(secondary != -1) {
                              // A second model id is merged with the first, and the item's colour
                              // and texture swaps are then applied to the combined model.
                              Model3[] pair = {itemModel, Model3.load(secondary, ItemDefinition.modelArchive)};
                              itemModel = new Model3(pair, 2);
                           }

                           if(definition.colorFrom != null) {
                              for(int i = 0; i < definition.colorFrom.length; ++i) {
                                 itemModel.recolor(definition.colorFrom[i], definition.colorTo[i]);
                              }
                           }

                           if(definition.textureFrom != null) {
                              for(int i = 0; i < definition.textureFrom.length; ++i) {
                                 itemModel.retexture(definition.textureFrom[i], definition.textureTo[i]);
                              }
                           }
                        }

                        if(itemModel != null) {
                           parts[count] = itemModel;
                           ++count;
                        }
                     }
                  }

                  data = new Model3(parts, count);
                  // Five recolour channels: each appearance.recolors entry picks a colour from two
                  // palettes per channel, and an index past a palette's end skips that palette.
                  for(int index = 0; index < 5; ++index) {
                     int color = appearance.recolors[index];
                     short[] palette = Orientation.lookupTable[index];
                     if(color < palette.length) {
                        data.recolor(ComponentType.shortBuffers[index], palette[color]);
                     }

                     color = appearance.recolors[index];
                     short[] secondaryPalette = EntityModel.recolorTables[index];
                     if(color < secondaryPalette.length) {
                        data.recolor(CacheFileNames.recolorSources[index], secondaryPalette[color]);
                     }
                  }
               }
            }
         } else if(modelType == 4) {
            EntityDef definition = LocLoader.loadLocType(modelId);
            data = definition.getModel(10);
            lightAmbient = definition.lightAmbient + 64;
            lightContrast = 768 + definition.lightContrast;
         } else if(modelType == 6) {
            data = Mode.loadDefinition(modelId).buildModelFor(override);
         } else {
            data = null;
         }

         if(data == null) {
            badSprite = true;
            return null;
         }

         // The lit result is what gets cached, so later hits skip both the build and the lighting.
         model = data.light(lightAmbient, lightContrast, -50, -10, -50);
         service.mediumCache.put(model, cacheKey);
      }

      if(sequence != null) {
         if(!sequence.isCached()) {
            // The frame entry packs a frame-set id in the upper 16 bits and a frame number in the
            // lower 16; for example 0x00030007 gives set 3, frame 7.
            int packed = sequence.vertexX[frame];
            FrameSetLoader frames = MapRegion3.loadRegion(packed >> 16);
            int primaryFrame = packed & 0xffff;
            if(frames == null) {
               // If the frame set is not loaded yet, an unanimated copy is returned so the cached
               // model is left untouched.
               return model.copy(true);
            }

            int[] overlayIds = sequence.vertexY;
            FrameSetLoader overlay;
            int overlayFrame;
            if(overlayIds != null && frame < overlayIds.length) {
               int packedOverlay = overlayIds[frame];
               overlay = MapRegion3.loadRegion(packedOverlay >> 16);
               overlayFrame = packedOverlay & 0xffff;
            } else {
               overlay = null;
               overlayFrame = 0;
            }

            // An overlay frame of 65535 means no overlay; the copy flag is true only when neither
            // frame reports isOpaque.
            if(overlay != null && overlayFrame != 65535) {
               AnimatedModel animated = model.copy(!frames.isOpaque(primaryFrame) & !overlay.isOpaque(overlayFrame));
               animated.setFrameSet(frames, primaryFrame);
               animated.setFrameSet(overlay, overlayFrame);
               return animated;
            }

            AnimatedModel animated = model.copy(!frames.isOpaque(primaryFrame));
            animated.setFrameSet(frames, primaryFrame);
            return animated;
         }

         return sequence.transformByFrame(model, frame);
      }

      return model;
   }

   /**
    * Builds and caches per-row span data for the frame's full canvas. The alternate frame is used
    * only when it exists and is requested.
    */
   public final GlyphRun buildSpanMask(InterfaceLoader service, boolean preferAlt) {
      boolean useAlt;
      if(this.altFrameIndex == -1) {
         useAlt = false;
      } else {
         useAlt = preferAlt;
      }

      int frameId;
      if(useAlt) {
         frameId = this.altFrameIndex;
      } else {
         frameId = this.frameIndex;
      }

      if(frameId != -1) {
         // Same bit layout as the largeCache key in getFrame: tint from bit 40, mirrored at bit 39
         // (549755813888 = 2^39), rotated at bit 38, outlineWidth from bit 36, frame id below.
         // outlineWidth must stay below 4 and the frame id below 2^36, or fields overlap. The key
         // lives in tinyCache, so it does not clash with the Raster stored under the same
         // number.
         long cacheKey = (long)frameId + (long)(this.mirrored?1:0) * 549755813888L + (long)(this.rotated?1:0) * 274877906944L + (long)this.outlineWidth * 68719476736L + (long)this.tintColor * 1099511627776L;
         GlyphRun pairCache = (GlyphRun)service.tinyCache.get(cacheKey);
         if(pairCache != null) {
            return pairCache;
         }

         // With a null source, getFrame can neither fetch nor read a URL image; only a transformed
         // URL raster already in secondaryLruCache can come back, otherwise the archive frame is
         // used.
         Raster raster = this.getFrame(service, useAlt, (MessageFactory)null);
         if(raster != null) {
            int fullWidth = raster.fullWidth;
            int fullHeight = raster.fullHeight;
            // The trimmed raster is placed at its offsets in a zero-filled canvas of the full
            // size, so the margins count as zero pixels.
            int[] canvas = new int[fullHeight * fullWidth];

            for(int row = 0; row < raster.height; ++row) {
               for(int col = 0; col < raster.width; ++col) {
                  canvas[(raster.offsetY + row) * raster.fullWidth + col + raster.offsetX] = raster.pixels[raster.width * row + col];
               }
            }

            int[] starts = new int[fullHeight];
            int[] widths = new int[fullHeight];

            // For each row, start is the first zero pixel from the left and end is one past the
            // last zero pixel from the right. Example: row [5,0,0,7] gives start 1 and width 2. A
            // row with no zero pixel, or one made only of zeros, gives start 0 and width
            // fullWidth.
            for(int y = 0; y < fullHeight; ++y) {
               int start = 0;
               while(true) {
                  if(start >= fullWidth) {
                     start = 0;
                     break;
                  }

                  if(canvas[y * fullWidth + start] == 0) {
                     break;
                  }

                  ++start;
               }

               int end = fullWidth - 1;
               while(true) {
                  if(end < start) {
                     end = fullWidth;
                     break;
                  }

                  if(canvas[y * fullWidth + end] == 0) {
                     ++end;
                     break;
                  }

                  --end;
               }

               starts[y] = start;
               widths[y] = end - start;
            }

            GlyphRun pair = new GlyphRun(fullWidth, fullHeight, widths, starts);
            service.tinyCache.put(pair, cacheKey);
            return pair;
         } else {
            return null;
         }
      } else {
         return null;
      }
   }

   /**
    * Returns 1 when indexByName has entries and 0 when it is null or empty, as an int rather than
    * a boolean.
    */
   public final int hasNamedValues() {
      return this.indexByName != null && this.indexByName.size() > 0?1:0;
   }

   // The fetched text has just become ready (state 2): the component is drawn again with it.
   public final void grabbedFlag() {
      Renderer.markDirty(this);
   }

   public final boolean isExpanded() {
      return this.mode == 2;
   }

   /**
    * Each token's name becomes a placeholder with %S, which upper-cases it, so "score" matches
    * "%SCORE%" in the template. Integer tokens (kind 0) insert their index, and other tokens
    * insert their description through Matcher.quoteReplacement, so a $ or \ in it is inserted
    * literally.
    */
   public final String getFormattedText() {
      if(this.kind == 11 && this.textData != null) {
         String msg = this.textData.template;
         Iterator iterator = this.textData.tokens.iterator();

         while(iterator.hasNext()) {
            Object[] args = new Object[1];
            TimedTask code = (TimedTask)iterator.next();
            args[0] = code.name;
            String replace = String.format("%%%S%%", args);
            if(code.getKind() == 0) {
               msg = msg.replaceAll(replace, Integer.toString(code.getIndex()));
            } else {
               msg = msg.replaceAll(replace, Matcher.quoteReplacement(code.getDescription()));
            }
         }

         return msg;
      } else {
         return null;
      }
   }

   /**
    * The result always has length 3; fewer tokens leave trailing zeros. Tokens named "user_id" are
    * skipped, while any other non-integer token or a fourth integer token makes the whole result
    * null.
    */
   public final int[] collectIntValues() {
      if(this.kind == 11 && this.textData != null) {
         int COUNT = 3;
         int[] tokens = new int[COUNT];
         int index = 0;

         for(TimedTask code : (ArrayList<TimedTask>)this.textData.tokens) {
            if(!code.name.equals("user_id")) {
               if(code.getKind() != 0) {
                  return null;
               }

               if(index >= COUNT) {
                  return null;
               }

               tokens[index++] = code.getIndex();
            }
         }

         return tokens;
      } else {
         return null;
      }
   }

   public final TextEditor getSettings() {
      return this.binding != null?this.binding.init:null;
   }

   /**
    * Returns the index mapped to the current template string, or -1 when any part of the lookup
    * chain is missing.
    */
   public final int getNamedIndex() {
      if(this.kind == 11 && this.textData != null && this.indexByName != null && !this.indexByName.isEmpty() && this.textData.template != null && this.indexByName.containsKey(this.textData.template)) {
         int index = ((Integer)this.indexByName.get(this.textData.template)).intValue();
         return index;
      } else {
         return -1;
      }
   }

   public final TaggedHolder getCanvas() {
      return this.binding != null?this.binding.holder:null;
   }

   /**
    * Converts both pending strings the same way: a tag is the text from '<' to the next '>', and
    * only lt, gt and br are kept, as '<', '>' and a newline, while other tags are dropped.
    * Example: "a<br>b<i>c" becomes "a\nbc".
    */
   public final boolean applyMarkup(TextEditor session) {
      boolean changed;
      if(this.textBefore != null && !this.textBefore.isEmpty()) {
         String markup = this.textBefore;
         StringBuilder result = new StringBuilder(markup.length());
         int segmentStart = 0;
         int tagStart = -1;

         for(int index = 0; index < markup.length(); ++index) {
            char c = markup.charAt(index);
            // A new '<' flushes the text before it, so with "a<b<br>" the unclosed "<b" is kept as
            // text and the result is "a<b\n"; an unclosed tag at the end is kept verbatim by the
            // final append.
            if(c == '<') {
               result.append(markup.substring(segmentStart, index));
               segmentStart = index;
               tagStart = index;
            } else if(c == '>' && tagStart != -1) {
               String tag = markup.substring(tagStart + 1, index);
               if(tag.equals("lt")) {
                  result.append("<");
               } else if(tag.equals("gt")) {
                  result.append(">");
               } else if(tag.equals("br")) {
                  result.append("\n");
               }

               segmentStart = index + 1;
               tagStart = -1;
            }
         }

         if(segmentStart < markup.length()) {
            result.append(markup.substring(segmentStart, markup.length()));
         }

         // The result reports replaceText's answer for textBefore, but becomes true whenever
         // textAfter is applied.
         changed = session.replaceText(result.toString());
         this.textBefore = "";
      } else {
         changed = false;
      }

      if(this.textAfter != null && !this.textAfter.isEmpty()) {
         String markup = this.textAfter;
         StringBuilder result = new StringBuilder(markup.length());
         int tagStart = -1;
         int segmentStart = 0;

         for(int index = 0; index < markup.length(); ++index) {
            char c = markup.charAt(index);
            if(c == '<') {
               result.append(markup.substring(segmentStart, index));
               segmentStart = index;
               tagStart = index;
            } else if(c == '>' && tagStart != -1) {
               String tag = markup.substring(tagStart + 1, index);
               if(tag.equals("lt")) {
                  result.append("<");
               } else if(tag.equals("gt")) {
                  result.append(">");
               } else if(tag.equals("br")) {
                  result.append("\n");
               }

               segmentStart = index + 1;
               tagStart = -1;
            }
         }

         if(segmentStart < markup.length()) {
            result.append(markup.substring(segmentStart, markup.length()));
         }

         String text = result.toString();
         TextBuffer buffer = session.setText;
         ArrayList chars = (ArrayList)buffer.chars;
         // The list is cleared first so the new text replaces the buffer's contents; its size, 0
         // by then, is passed as the insert position.
         chars.clear();
         buffer.insert(chars.size(), 0, text);
         this.textAfter = "";
         return true;
      } else {
         return changed;
      }
   }

   /**
    * Runs once per tick for an editor. The font setup runs only while handleTouch is still false
    * and imageId is set; until the font loads it is retried on later calls. Once handleTouch is
    * true, only pending markup is applied.
    */
   public final boolean updateState(InterfaceLoader service) {
      TextEditor init = this.getSettings();
      if(init == null) {
         return false;
      } else {
         boolean dirty = false;
         if(init.handleTouch || this.imageId == -1) {
            if(init.handleTouch) {
               dirty = this.applyMarkup(init);
            }
         } else {
            // Scroll and selection are saved before the font changes the metrics, so they can be
            // restored after the markup is applied.
            int scrollX = init.scrollX;
            int scrollY = init.scrollY;
            int anchor = init.acceptsChar;
            int focus = init.caret;
            Font tileSet = this.loadTileSet(service);
            if(tileSet != null) {
               // changed starts as true here because handleTouch is false in this branch, so a
               // successful font setup always reports dirty.
               boolean changed = !init.handleTouch;
               TextBuffer buffer = init.buffer;
               if((Font)buffer.metrics != tileSet) {
                  buffer.metrics = tileSet;
                  // A line height of 0 is taken from the font's ascent; buffers that already have
                  // text are reflowed for the new metrics.
                  if(buffer.lineHeight == 0) {
                     buffer.lineHeight = tileSet.ascent;
                  }

                  if(!buffer.isEmpty()) {
                     buffer.reflowAll();
                  }
               }

               TextBuffer setText = init.setText;
               if((Font)setText.metrics != tileSet) {
                  setText.metrics = tileSet;
                  if(setText.lineHeight == 0) {
                     setText.lineHeight = tileSet.ascent;
                  }

                  if(!setText.isEmpty()) {
                     setText.reflowAll();
                  }
               }

               // After handleTouch is set, the current scroll and selection are reapplied under
               // the new metrics and the size is clamped, before markup can change the text; the
               // saved values are then restored.
               init.handleTouch = true;
               changed |= init.setScroll(init.scrollX, init.scrollY);
               changed |= init.setSelection(init.acceptsChar, init.caret);
               if(init.clampSize()) {
                  init.fireRedraw();
                  changed = true;
               }

               changed |= this.applyMarkup(init);
               changed |= init.setScroll(scrollX, scrollY);
               dirty = changed | init.setSelection(anchor, focus);
            }
         }

         // Runs on every call that has settings: scrollDelta cycles through 0 to 59 and
         // doubleTapTimer counts down to 0.
         ++init.scrollDelta;
         init.scrollDelta %= 60;
         if(init.doubleTapTimer > 0) {
            --init.doubleTapTimer;
         }

         return dirty;
      }
   }

   /**
    * bounds holds the left, top, width and height as fractions of scaleX and scaleY, each
    * truncated to an int. Example: bounds {0.25, 0.5, 0.5, 0.25} at scale 200 x 100 gives x from
    * 50 up to 150 and y from 50 up to 75; the right and bottom edges are excluded.
    */
   public final boolean containsPoint(int x, int y) {
      if(this.kind == 11 && this.textData != null && this.isExpanded()) {
         float lineWidth = this.textData.bounds[0];
         float lineHeight = this.scaleX;
         int x1 = (int)(lineWidth * lineHeight);
         lineWidth = this.textData.bounds[1];
         lineHeight = this.scaleY;
         int y1 = (int)(lineWidth * lineHeight);
         lineHeight = this.textData.bounds[2];
         float imageW = this.scaleX;
         int x2 = (int)(lineHeight * imageW) + x1;
         lineHeight = this.textData.bounds[3];
         float imageH = this.scaleY;
         int y2 = (int)(lineHeight * imageH) + y1;
         if(x >= x1 && y >= y1 && x < x2 && y < y2) {
            return true;
         }
      }

      return false;
   }

   public final ViewportController getLayout() {
      return this.binding != null?this.binding.viewport:null;
   }

   public final boolean isTextual() {
      return this.kind == 11 || this.kind == 12;
   }

   /**
    * Reads a one-byte count, then for each entry a one-byte type: 0 means a 4-byte int and 1 means
    * a string. A count of 0 returns null and leaves hasListener unchanged.
    */
   public final Object[] readListener(ByteReader buffer) {
      int count = buffer.readUnsignedByte();
      if(count == 0) {
         return null;
      } else {
         Object[] args = new Object[count];

         for(int i = 0; i < count; ++i) {
            int type = buffer.readUnsignedByte();
            if(type == 0) {
               args[i] = new Integer(buffer.readInt());
            } else if(type == 1) {
               args[i] = buffer.readString();
            }
         }

         this.hasListener = true;
         return args;
      }
   }

}
