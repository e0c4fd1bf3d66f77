/*
 * MapChunk holds one region's tile data, indexed by layer, x and y: primary and secondary tile
 * ids, orientation and subtype bytes, and arrays of overlay objects. loadFromArchive fetches the
 * region's bytes through a DownloadChunk and hands them to the subclass's decodeData, and readTile
 * decodes a single cell's record into the arrays. Two static helpers serve interface frames
 * instead: applyConfigVar rewrites color slots of a frame's model from a loc type, and
 * renderWidgets walks frames recursively, moving text templates through their load states and
 * descending into layers and open sub-interfaces.
 */
package app.render;

import app.compat.bridge.TaggedHolder;
import app.font.FontTableReader;
import com.dralerex.mobile.DralerexActivity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

public abstract class MapChunk {

   public int regionX;
   public int regionY;
   public int regionWidth;
   public int regionHeight;
   public int plane;
   public int layerCount;
   /**
    * Only layer 0 of tileIds is written by readTile; the other arrays take a layer index read from
    * the data.
    */
   public short[][][] tileIds;
   public short[][][] secondaryTileIds;
   public byte[][][] tileOrientations;
   public byte[][][] tileSubtypes;
   public TileObject[][][][] overlays;
   /**
    * Both stay -1 until set and are passed unchanged to the loader.
    */
   public int archiveIndex = -1;
   public int archiveId = -1;
   public boolean loaded = false;
   public boolean complete = false;
   public static int instanceCount;

   /**
    * Writes value + 512 into the slot named by lightModifier (value 10 gives 522) and zeroes the
    * brightness and shadowModifier slots unless they are -1; reapply is called last so the model
    * picks up all the edits together.
    */
   public static void applyConfigVar(SpriteFrame frame, int value) {
      EntityDef locType = LocLoader.loadLocType(value);
      EntityModel model = frame.entityData;
      int[] colors = model.colorIds;
      colors[locType.lightModifier] = value + 512;
      int slot = locType.brightness;
      if(slot != -1) {
         colors[slot] = 0;
      }

      slot = locType.shadowModifier;
      if(slot != -1) {
         colors[slot] = 0;
      }

      model.reapply();
   }

   /**
    * Visits each frame whose hitIndex equals parentId and which passes the filter: kind 11
    * advances text loading, kind 12 marks the frame dirty when updateState reports true, and kind
    * 0 recurses with the frame's currentFrame as the new parent. Clip and offset values are passed
    * down unchanged.
    */
   public static final void renderWidgets(SpriteFrame[] frames, int parentId, int clipLeft, int clipTop, int clipRight, int clipBottom, int offsetX, int offsetY) {
      for(int index = 0; index < frames.length; ++index) {
         SpriteFrame frame = frames[index];
         int kind;
         // A frame qualifies if it is disabled, is kind 0, 11 or 12, has a listener, has loopCount
         // 1338, has a nonzero height or is hovered; enabled frames must also lack transparency,
         // while disabled ones must be non-layer, be the secondaryFont frame, or lack
         // transparency.
         if(frame != null && frame.hitIndex == parentId && ((!frame.enabled || (kind = frame.kind) == 0 || kind == 11 || frame.hasListener || frame.loopCount == 1338 || kind == 12 || SceneHelper.heightOf(frame) != 0 || frame == GameClient.hoveredWidget) && (frame.enabled?!frame.hasTransparency:frame.kind != 0 || frame == RegionLoader.secondaryFont || !frame.hasTransparency))) {
            int frameKind = frame.kind;
            textLoad: {
               if(frameKind == 11) {
                  InterfaceLoader loader = World.interfaceLoader;
                  MessageFactory style = FontTableReader.cachedStyle;
                  if(frameKind == 11) {
                     TextTemplate text = frame.textData;
                     if(text != null) {
                        // State 0 waits for the pending archive, 1 waits for the entries, 2 is
                        // ready, and 100, 101 and 102 record failures after reset.
                        int state = text.state;
                        parse: {
                           if(state != 0) {
                              if(state == 1) {
                                 Iterator iterator = text.entries.iterator();
                                 Config pendingEntry;
                                 // stops at the first entry still waiting for its archive
                                 waitLoaded: do {
                                    if(!iterator.hasNext()) {
                                       // Reached only once no entry is still waiting; one entry
                                       // with non-empty data is enough for state 2, otherwise the
                                       // template is reset and marked 101.
                                       for(LocLoader loc : (ArrayList<LocLoader>)text.entries) {
                                          Config archived = loc.cacheRef;
                                          if(archived != null) {
                                             byte[] data = archived.data;
                                             if(data != null && data.length > 0) {
                                                text.state = 2;
                                                break waitLoaded;
                                             }
                                          }
                                       }
                                       text.reset();
                                       text.state = 101;
                                       break;
                                    }
                                    pendingEntry = ((LocLoader)iterator.next()).cacheRef;
                                 } while(pendingEntry == null || pendingEntry.version != -1);
                              }
                           } else {
                              Config pending = text.pending;
                              if(pending != null && pending.version != -1) {
                                 byte[] data = text.pending.data;
                                 if(data == null) {
                                    text.reset();
                                    text.state = 100;
                                 } else {
                                    try {
                                       text.parse(new SessionData(data), style);
                                    } catch (UnsupportedEncodingException e) {
                                       text.reset();
                                       text.state = 102;
                                       break parse;
                                    }
                                    // Three parsed entries give state 1 and a wait for their
                                    // archives; none give state 2 directly.
                                    text.state = text.entries.size() > 0?1:2;
                                    text.pending = null;
                                 }
                              }
                           }
                        }

                        // The state is read again after the transitions above; frame.mode keeps
                        // the last state seen, so grabbedFlag runs only when the state first
                        // becomes 2.
                        TextTemplate current = frame.textData;
                        int currentState = current.state;
                        if(currentState != frame.mode) {
                           frame.mode = currentState;
                           if(currentState < 100) {
                              if(currentState != 2) {
                                 break textLoad;
                              }

                              frame.grabbedFlag();
                           }
                        }
                     }
                  }
               } else if(frameKind == 12 && frame.updateState(World.interfaceLoader)) {
                  Renderer.markDirty(frame);
               }
            }

            // A layer passes on to what it holds: the group's components under it, its own
            // children and an open sub-interface.
            if(frameKind == 0) {
               renderWidgets(frames, frame.currentFrame, clipLeft, clipTop, clipRight, clipBottom, offsetX, offsetY);
               if(frame.children != null) {
                  renderWidgets(frame.children, frame.currentFrame, clipLeft, clipTop, clipRight, clipBottom, offsetX, offsetY);
               }
               // The sub-interface is keyed by the layer's currentFrame and its group id is held
               // in startX; recursing with parent -1 selects that group's root components once
               // loadGroup succeeds.
               IdGenerator link = (IdGenerator)GameClient.openSubInterfaces.get(frame.currentFrame);
               if(link != null && World.interfaceLoader.loadGroup(link.startX)) {
                  renderWidgets(World.interfaceLoader.components[link.startX], -1, clipLeft, clipTop, clipRight, clipBottom, offsetX, offsetY);
               }
            }
         }
      }
   }

   public MapChunk() {
      // the list is created and discarded
      new LinkedList<>();
   }

   /**
    * Skipped once both flags are set. When the loader returns null the flags stay false, so a
    * later call tries again; they are also set only after decodeData returns.
    */
   public final void loadFromArchive(DownloadChunk loader) {
      if(!this.loaded || !this.complete) {
         byte[] data = loader.getFileDecoded(this.archiveIndex, this.archiveId, null);
         if(data != null) {
            this.decodeData(new PacketBuffer(data));
            this.loaded = true;
            this.complete = true;
         }
      }

   }

   /**
    * A zero flag leaves the cell untouched. Bit 1 selects the short form, where an optional
    * secondary id (bit 2) precedes the primary id and both go to layer 0. Otherwise bits 3 and 4
    * give the overlay layer count: flag 28 has no secondary, has overlays, and gives ((28 & 24) >>
    * 3) + 1 = 4 layers.
    */
   public final void readTile(int x, int y, ByteReader buffer) {
      int flag = buffer.readUnsignedByte();
      if(flag != 0) {
         if((flag & 1) != 0) {
            if((flag & 2) != 0) {
               this.secondaryTileIds[0][x][y] = (short)buffer.readUnsignedShort();
            }

            this.tileIds[0][x][y] = (short)buffer.readUnsignedShort();
         } else {
            int overlayLayers = ((flag & 24) >> 3) + 1;
            boolean hasSecondary = (flag & 2) != 0;
            boolean hasOverlays = (flag & 4) != 0;
            this.tileIds[0][x][y] = (short)buffer.readUnsignedShort();
            if(hasSecondary) {
               int secondaryCount = buffer.readUnsignedByte();

               for(int layer = 0; layer < secondaryCount; ++layer) {
                  int tileId = buffer.readUnsignedShort();
                  // A zero id is followed by no packed byte, so it must be tested before reading;
                  // that layer is left as it was.
                  if(tileId != 0) {
                     this.secondaryTileIds[layer][x][y] = (short)tileId;
                     int packed = buffer.readUnsignedByte();
                     // The top six bits are the orientation and the low two the subtype: packed 13
                     // gives orientation 3, subtype 1.
                     this.tileOrientations[layer][x][y] = (byte)(packed >> 2);
                     this.tileSubtypes[layer][x][y] = (byte)(packed & 3);
                  }
               }
            }

            if(hasOverlays) {
               for(int layer = 0; layer < overlayLayers; ++layer) {
                  int objectCount = buffer.readUnsignedByte();
                  // A zero count leaves that layer's overlay array as it was rather than storing
                  // an empty one.
                  if(objectCount != 0) {
                     TileObject[] objects = this.overlays[layer][x][y] = new TileObject[objectCount];

                     for(int objectIndex = 0; objectIndex < objectCount; ++objectIndex) {
                        int objectId = buffer.readSmartOrMinusOne();
                        int packed = buffer.readUnsignedByte();
                        objects[objectIndex] = new TileObject(objectId, packed >> 2, packed & 3);
                     }
                  }
               }
            }
         }
      }

   }

   /**
    * Subclasses read the region's whole payload here; loadFromArchive sets its flags only after
    * this returns.
    */
   public abstract void decodeData(ByteReader buffer);
}
