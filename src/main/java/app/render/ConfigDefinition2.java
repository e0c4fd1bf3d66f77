/*
 * Holds one decoded definition as parallel per-entry arrays (longs, strings, bytes, offsets,
 * sizes, enabled flags) that are valid up to count, a second long/string set sized by extraCount,
 * and a keyed attribute table. The constructor parses all of it from a PacketBuffer, where the
 * format byte decides which fields are present, and then calls updateDefaults to mark the entry
 * with the highest byte. add appends one entry and grows every present parallel array together.
 * indexOfName and getIntValue read the parsed data. updateTile is static and uses no instance
 * state: it picks which objects on a scene tile are shown and stores them in that tile's target.
 */
package app.render;

import app.ui.ViewHelper;

public final class ConfigDefinition2 {
   public long[] longValues;
   public byte typeB;
   public byte typeA;
   public byte typeD;
   public int version;
   /**
    * Number of live entries; the parallel arrays may be longer, so the loops here stop at count
    * rather than at an array length.
    */
   public int count;
   public int secondaryIndex;
   public byte[] bytes;
   public String name;
   public String[] stringValues;
   public NodeHashTable attributes;
   public boolean flag;
   public boolean hasLongs;
   public int[] sizes;
   public int[] offsets;
   public int[] intValues;
   /**
    * Index of the entry with the highest byte, marked by overwriting that byte with 126; it is -1
    * while there are no entries, and secondaryIndex names an entry whose byte is 125.
    */
   public int defaultIndex;
   public boolean[] enabledFlags;
   public int extraCount;
   public String[] extraStrings;
   public long[] extraLongs;
   public boolean hasStrings;
   public byte typeC;

   /**
    * Scores the objects in the tile's queue on the floor given by SceneState.seed, keeps the best
    * one plus up to two others with distinct ids, and attaches them with the tile centre and
    * height to the renderer tile's target. When there is no queue or no pick, the target is
    * cleared instead.
    */
   public static final void updateTile(int stackIndex, int tileIndex) {
      LinkedQueue queue = GameClient.locationGrid[SceneState.seed][stackIndex][tileIndex];
      // With no queue, only an existing tile's target is cleared; a missing renderer tile stays
      // missing.
      if (queue == null) {
         SceneRenderer renderer = MinimapDrawer.minimapSprite;
         int floor = SceneState.seed;
         Character floorTile = renderer.tiles[floor][stackIndex][tileIndex];
         if (floorTile != null) {
            floorTile.target = null;
            return;
         }
      } else {
         ObjectEntry item = (ObjectEntry)queue.previousNode();
         // A later item must score strictly higher, so ties keep the earlier one; if no item beats
         // -99999999, top stays null and the target is cleared further down.
         long bestValue = -99999999L;
         ObjectEntry top = null;

         for(; item != null; item = (ObjectEntry)queue.nextNode()) {
            EntityDef definition = LocLoader.loadLocType(item.key);
            long value = definition.shadowIntensity;
            // With renderPriority 1 the score is shadowIntensity times (state + 1), e.g. intensity
            // 10 and state 2 give 30; the increment is skipped at Integer.MAX_VALUE so it cannot
            // wrap.
            if (definition.renderPriority == 1) {
               int stack = item.state;
               if (stack < Integer.MAX_VALUE) {
                  ++stack;
               }

               value *= stack;
            }

            if (value > bestValue) {
               top = item;
               bestValue = value;
            }
         }

         if (top != null) {
            queue.addFirst(top);
            ObjectEntry second = null;
            ObjectEntry third = null;

            // pick the next two items whose ids differ from the top item and from each other
            for(item = (ObjectEntry)queue.previousNode(); item != null; item = (ObjectEntry)queue.nextNode()) {
               int id = item.key;
               if (id != top.key) {
                  if (second == null) {
                     second = item;
                  }

                  if (id != second.key && third == null) {
                     third = item;
                  }
               }
            }

            int maxFrame = 0;
            long packed = Actor.packInfo(stackIndex, tileIndex, 3, false, 0);
            SceneRenderer renderer = MinimapDrawer.minimapSprite;
            int floor = SceneState.seed;
            // Tile centre in 128-unit tiles, e.g. tile 3 gives 3*128+64 = 448; the height is
            // sampled at that point on the same floor.
            int sceneX = stackIndex * 128 + 64;
            int sceneY = tileIndex * 128 + 64;
            int height = ViewHelper.sampleLightmap(sceneX, sceneY, floor);
            SceneState state = new SceneState();
            // The x centre goes into tileY, the y centre into level, the sampled height into tileX
            // and the packed key into timestamp.
            state.ground = top;
            state.tileY = sceneX;
            state.level = sceneY;
            state.tileX = height;
            state.timestamp = packed;
            state.wall = second;
            state.decor = third;
            Character floorTile = renderer.tiles[floor][stackIndex][tileIndex];
            if (floorTile != null) {
               for(int i = 0; i < floorTile.effectCount; ++i) {
                  SceneObject effect = floorTile.effects[i];
                  // Only effects with flag bit 256 and an AnimatedModel count; each one is
                  // advanced here as a side effect, and the largest resulting frame goes into
                  // state.flags, or 0 when none qualify.
                  if ((effect.flags & 256) == 256 && effect.model instanceof AnimatedModel) {
                     AnimatedModel model = (AnimatedModel)effect.model;
                     model.advance();
                     int frame = model.frame;
                     if (frame > maxFrame) {
                        maxFrame = frame;
                     }
                  }
               }
            }

            state.flags = maxFrame;
            // Creates the renderer tile when it is absent so the target can be attached.
            Character[] tileColumn = renderer.tiles[floor][stackIndex];
            if (tileColumn[tileIndex] == null) {
               tileColumn[tileIndex] = new Character(floor, stackIndex, tileIndex);
            }

            renderer.tiles[floor][stackIndex][tileIndex].target = state;
            return;
         }

         // Reached when the queue is non-empty but no item was picked.
         SceneRenderer renderer = MinimapDrawer.minimapSprite;
         int floor = SceneState.seed;
         Character floorTile = renderer.tiles[floor][stackIndex][tileIndex];
         if (floorTile != null) {
            floorTile.target = null;
         }
      }

   }

   /**
    * Returns the boxed int for key, or null when there are no attributes, no node for the key, or
    * the node holds a long or a string.
    */
   public final Integer getIntValue(int key) {
      if (this.attributes == null) {
         return null;
      } else {
         LinkNode node = this.attributes.findNode(key);
         return node != null && node instanceof IntNode ? new Integer(((IntNode)node).value) : null;
      }
   }

   /**
    * Linear scan of the first count strings where the first equal entry wins; null or empty text,
    * or a definition without strings, gives -1.
    */
   public final int indexOfName(String text) {
      if (text != null && text.length() != 0 && this.stringValues != null) {
         for(int i = 0; i < this.count; ++i) {
            if (text.equals(this.stringValues[i])) {
               return i;
            }
         }

         return -1;
      } else {
         return -1;
      }
   }

   /**
    * Reads in order: a format byte (1 to 6, otherwise RuntimeException), a flag byte, version, one
    * skipped int, count, extraCount, name, one more skipped int from format 4, then flag and four
    * signed type bytes.
    */
   public ConfigDefinition2(PacketBuffer buffer) {
      this.version = 0;
      this.name = null;
      this.defaultIndex = -1;
      this.secondaryIndex = -1;
      int format = buffer.readUnsignedByte();
      if (format >= 1 && format <= 6) {
         int flags = buffer.readUnsignedByte();
         if ((flags & 1) != 0) {
            this.hasLongs = true;
         }

         if ((flags & 2) != 0) {
            this.hasStrings = true;
         }

         if (!this.hasLongs) {
            this.longValues = null;
            this.extraLongs = null;
         }

         if (!this.hasStrings) {
            this.stringValues = null;
            this.extraStrings = null;
         }

         this.version = buffer.readInt();
         buffer.readInt();
         this.count = buffer.readUnsignedShort();
         this.extraCount = buffer.readUnsignedByte();
         this.name = buffer.readStringRaw();
         if (format >= 4) {
            buffer.readInt();
         }

         this.flag = buffer.readUnsignedByte() == 1;
         this.typeA = buffer.readSignedByte();
         this.typeB = buffer.readSignedByte();
         this.typeC = buffer.readSignedByte();
         this.typeD = buffer.readSignedByte();
         // With count 0 no per-entry array is allocated and updateDefaults is not called, so
         // defaultIndex and secondaryIndex stay -1.
         if (this.count > 0) {
            if (this.hasLongs && (this.longValues == null || this.longValues.length < this.count)) {
               this.longValues = new long[this.count];
            }

            if (this.hasStrings && (this.stringValues == null || this.stringValues.length < this.count)) {
               this.stringValues = new String[this.count];
            }

            if (this.bytes == null || this.bytes.length < this.count) {
               this.bytes = new byte[this.count];
            }

            if (this.offsets == null || this.offsets.length < this.count) {
               this.offsets = new int[this.count];
            }

            if (this.sizes == null || this.sizes.length < this.count) {
               this.sizes = new int[this.count];
            }

            if (this.enabledFlags == null || this.enabledFlags.length < this.count) {
               this.enabledFlags = new boolean[this.count];
            }

            // Per entry: an optional long, an optional string, a signed byte, an offset from
            // format 2, a size from format 5 and an enabled byte from format 6; older formats
            // leave size 0, the flag false and the offset at its zero default.
            for(int i = 0; i < this.count; ++i) {
               if (this.hasLongs) {
                  this.longValues[i] = buffer.readLong();
               }

               if (this.hasStrings) {
                  this.stringValues[i] = buffer.readNullableString();
               }

               this.bytes[i] = buffer.readSignedByte();
               if (format >= 2) {
                  this.offsets[i] = buffer.readInt();
               }

               if (format >= 5) {
                  this.sizes[i] = buffer.readUnsignedShort();
               } else {
                  this.sizes[i] = 0;
               }

               if (format >= 6) {
                  this.enabledFlags[i] = buffer.readUnsignedByte() == 1;
               } else {
                  this.enabledFlags[i] = false;
               }
            }

            // Marks the highest-byte entry by overwriting the byte it has just read with 126.
            this.updateDefaults();
         }

         // Extra entries carry only the long and string columns, with no byte, offset, size or
         // flag.
         if (this.extraCount > 0) {
            if (this.hasLongs && (this.extraLongs == null || this.extraLongs.length < this.extraCount)) {
               this.extraLongs = new long[this.extraCount];
            }

            if (this.hasStrings && (this.extraStrings == null || this.extraStrings.length < this.extraCount)) {
               this.extraStrings = new String[this.extraCount];
            }

            for(int i = 0; i < this.extraCount; ++i) {
               if (this.hasLongs) {
                  this.extraLongs[i] = buffer.readLong();
               }

               if (this.hasStrings) {
                  this.extraStrings[i] = buffer.readNullableString();
               }
            }
         }

         if (format >= 3) {
            int attributeCount = buffer.readUnsignedShort();
            if (attributeCount > 0) {
               // The table is sized from attributeCount when that is under 16, and at 16
               // otherwise.
               for(this.attributes = new NodeHashTable(attributeCount < 16 ? PowerOfTwoNode.nextPowerOfTwo(attributeCount) : 16); attributeCount > 0; --attributeCount) {
                  int header = buffer.readInt();
                  // low 30 bits are the key, top two bits the value type
                  int key = header & 1073741823;
                  int type = header >>> 30;
                  // Type 3 reads no value and adds nothing, so the next header follows directly.
                  if (type == 0) {
                     int intValue = buffer.readInt();
                     this.attributes.addNode(new IntNode(intValue), key);
                  } else if (type == 1) {
                     long longValue = buffer.readLong();
                     this.attributes.addNode(new LongNode(longValue), key);
                  } else if (type == 2) {
                     String stringValue = buffer.readStringRaw();
                     this.attributes.addNode(new TextValue(stringValue), key);
                  }
               }
            }
         }

      } else {
         // The exception message is built from the rejected format number.
         throw new RuntimeException(ViewHelper.appendInt(format, ""));
      }
   }

   /**
    * Appends one entry with the given size. The long must be positive exactly when hasLongs is
    * set, and non-empty text must be present exactly when hasStrings is set; otherwise a
    * RuntimeException is thrown before anything changes. Empty text counts as absent.
    */
   public final void add(int size, long longValue, String text) {
      if (text != null && text.length() == 0) {
         text = null;
      }

      boolean hasLong = longValue > 0L;
      if (hasLong != this.hasLongs) {
         throw new RuntimeException("");
      } else if ((text != null) != this.hasStrings) {
         throw new RuntimeException("");
      } else {
         // When the long, string or byte array is full, every parallel array is regrown to count + 5
         // and the first count entries are copied.
         if (longValue > 0L && (this.longValues == null || this.count >= this.longValues.length) || text != null && (this.stringValues == null || this.count >= this.stringValues.length) || this.bytes == null || this.count >= this.bytes.length) {
            // E.g. count 3 with arrays of length 3 grows every present array to length 8.
            int newSize = this.count + 5;
            if (this.hasLongs) {
               if (this.longValues != null) {
                  long[] old = this.longValues;
                  this.longValues = new long[newSize];
                  System.arraycopy(old, 0, this.longValues, 0, this.count);
               } else {
                  this.longValues = new long[newSize];
               }
            }

            if (this.hasStrings) {
               if (this.stringValues != null) {
                  String[] old = this.stringValues;
                  this.stringValues = new String[newSize];
                  System.arraycopy(old, 0, this.stringValues, 0, this.count);
               } else {
                  this.stringValues = new String[newSize];
               }
            }

            if (this.bytes != null) {
               byte[] old = this.bytes;
               this.bytes = new byte[newSize];
               System.arraycopy(old, 0, this.bytes, 0, this.count);
            } else {
               this.bytes = new byte[newSize];
            }

            if (this.offsets != null) {
               int[] old = this.offsets;
               this.offsets = new int[newSize];
               System.arraycopy(old, 0, this.offsets, 0, this.count);
            } else {
               this.offsets = new int[newSize];
            }

            if (this.sizes != null) {
               int[] old = this.sizes;
               this.sizes = new int[newSize];
               System.arraycopy(old, 0, this.sizes, 0, this.count);
            } else {
               this.sizes = new int[newSize];
            }

            if (this.enabledFlags != null) {
               boolean[] old = this.enabledFlags;
               this.enabledFlags = new boolean[newSize];
               System.arraycopy(old, 0, this.enabledFlags, 0, this.count);
            } else {
               this.enabledFlags = new boolean[newSize];
            }
         }

         if (this.longValues != null) {
            this.longValues[this.count] = longValue;
         }

         if (this.stringValues != null) {
            this.stringValues[this.count] = text;
         }

         // The first entry added while no default exists becomes the default, with byte 126; later
         // entries get 0, so add never moves the default.
         if (this.defaultIndex == -1) {
            this.defaultIndex = this.count;
            this.bytes[this.defaultIndex] = 126;
         } else {
            this.bytes[this.count] = 0;
         }

         this.offsets[this.count] = 0;
         this.sizes[this.count] = size;
         this.enabledFlags[this.count] = false;
         ++this.count;
         this.intValues = null;
      }
   }

   /**
    * Makes the first entry with the largest byte the default and writes 126 into that byte.
    * secondaryIndex is either a 125 that was the maximum until a later byte overtook it, which
    * overwrites any earlier pick, or the first later 125 met while not at the maximum.
    */
   public final void updateDefaults() {
      if (this.count == 0) {
         this.defaultIndex = -1;
         this.secondaryIndex = -1;
      } else {
         this.defaultIndex = -1;
         this.secondaryIndex = -1;
         int best = 0;
         byte bestValue = this.bytes[0];

         // E.g. bytes {125, 3, 126}: 126 overtakes the 125 at index 0, giving default 2 and
         // secondary 0; bytes {0, 125, 10} give default 1 (its 125 becomes 126) and secondary -1.
         for(int i = 1; i < this.count; ++i) {
            if (this.bytes[i] > bestValue) {
               if (bestValue == 125) {
                  this.secondaryIndex = best;
               }

               best = i;
               bestValue = this.bytes[i];
            } else if (this.secondaryIndex == -1 && this.bytes[i] == 125) {
               this.secondaryIndex = i;
            }
         }

         this.defaultIndex = best;
         if (this.defaultIndex != -1) {
            this.bytes[this.defaultIndex] = 126;
         }

      }
   }
}
