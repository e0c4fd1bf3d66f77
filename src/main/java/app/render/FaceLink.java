/*
 * Holds a lazily decoded sample buffer and two static client routines. decodeSamples turns the
 * compressed packets of the SpriteData held in state into signed 8-bit samples in one pass. For
 * each packet it decodes the floor curve and the residue, runs the inverse transform and
 * windowing, and overlap-adds the result with the previous block. It then stores the finished
 * SampleBuffer as the source's value and nulls the source, so later calls return that buffer at
 * once. resetState tears down per-session client data: it drains the controller queue and the node
 * pool, clears the entity, tile, interface and variable tables, and queues a window-mode envelope
 * if the controller has a message. flushPendingRequest fires the close listener of a pending
 * requested component and clears the request flags.
 */
package app.render;

import app.font.FontTableReader;
import app.model.ModelSource;
import app.render.codec.Message;
import app.ui.ViewHelper;
import app.util.BitMath;
import java.util.Arrays;
import java.util.HashMap;

public final class FaceLink extends LinkNode {
   public static int counter;
   public static int step;
   public static int pendingCount;
   /**
    * Holds the decode source until decodeSamples runs and the decoded SampleBuffer afterwards;
    * decodeSamples dereferences it without a null check, so it needs an instance built with a
    * SampleBuffer.
    */
   public ModelSource state;

   public FaceLink() {
      this.state = null;
   }

   public FaceLink(SampleBuffer source) {
      this.state = new ModelSource(null, source);
   }

   /**
    * Leaves state at its default of null; the argument is never read.
    */
   public FaceLink(int ignored) {
   }

   // Resets the session state; if the controller holds a message, a new envelope is queued on it.
   public static void resetState() {
      Client.lastActionTime = -1L;
      Widget.cache.count = 0;
      GameClient.reloadPending = true;
      Client.fullRedraw = true;
      Client.lastPingTime = -1L;
      MinimapDrawer.nodeList = new NodeList2();
      // The controller's queue is drained first: each pass of the outer loop unlinks one node, and
      // the rest of the reset only runs once the list is empty.
      ModeController mode = Client.controller;
      NodeList2 queue = mode.queue;

      while (true) {
         LinkNode head = queue.sentinel;
         LinkNode next = head.next;
         // An empty circular list has its sentinel pointing back to itself; this branch holds the
         // entire rest of the reset and ends in a return, so the loop is only left from here.
         if (next == head) {
            mode.queuedCount = 0;
            mode.outBuffer.position = 0;
            mode.current = null;
            mode.recent = null;
            mode.older = null;
            mode.oldest = null;
            mode.idleCycles = 0;
            mode.pendingBytes = 0;
            Client.inboundSize = 0;
            Client.inboundOpcode = 0;
            Client.inboundTimeout = 0;
            Client.pendingCount = 0;
            Client.pendingActive = false;
            DataType.count = 0;
            ShadeMath.lookup.clear();
            ShadeMath.spriteCache.clear();
            // A second drain, of the ShadeMath node pool, follows the same pattern through
            // queueNext and detach; poolCount is zeroed only once the pool is empty.
            NodeList list = ShadeMath.nodePool;

            while (true) {
               LinkedNode head2 = (LinkedNode)list.sentinel;
               LinkedNode next2 = head2.queueNext;
               if (next2 == head2) {
                  ShadeMath.poolCount = 0;
                  Client.requestPending = false;
                  Client.overlayState = 0;
                  Client.hintType = 0;
                  Client.hintTarget = 0;
                  Synthesizer.current = null;
                  GameClient.hintX = 0;
                  GameClient.hintIndex = -1;
                  GameClient.hintY = 0;
                  Client.markerPlane = 0;
                  Client.npcAttackOption = Client.playerAttackOption = AttackOption.AttackOption_hidden;
                  Client.regionCount = 0;
                  EntityTables.entityCount = 0;

                  // Both entity tables and the actor table are cleared over 2048 slots, and the
                  // npc table over 65536; the fixed bounds must match the array lengths, or the
                  // loops throw on shorter arrays and leave entries on longer ones.
                  for (int i = 0; i < 2048; i++) {
                     EntityTables.entityBuffers[i] = null;
                     EntityTables.entityStates[i] = MoveMode.NORMAL;
                  }

                  for (int i = 0; i < 2048; i++) {
                     GameClient.actors[i] = null;
                  }

                  for (int i = 0; i < 65536; i++) {
                     GameClient.npcs[i] = null;
                  }

                  Client.focusIndex = -1;
                  Client.projectiles.clear();
                  Client.effects.clear();

                  // Clears the tile object grid across 4 planes of 104 by 104 tiles.
                  for (int plane = 0; plane < 4; plane++) {
                     for (int j = 0; j < 104; j++) {
                        for (int k = 0; k < 104; k++) {
                           Client.tileObjects[plane][j][k] = null;
                        }
                     }
                  }

                  Client.objectSpawns = new LinkedQueue();
                  SessionLists animation = TlsSocket.sessionState;
                  animation.frameCount = 0;
                  ((FrameList)animation.frames).clear();
                  ((FrameIndex)animation.frameIndex).clear();
                  DownloadChunk chunk = WorldSelectState.sprite;

                  int i;
                  SlotRegistry table;
                  // For every index below WorldSelectState.count, the definition is reloaded and
                  // both bit-mask entries are zeroed, so both buffers need at least count entries.
                  for (i = 0; i < WorldSelectState.count; i++) {
                     ClientHelper.loadDefinition(i);
                     BitMasks.buf1[i] = 0;
                     BitMasks.buf2[i] = 0;
                  }

                  table = SlotRegistry.instance;
                  i = 0;

                  // drop every value that is not marked persistent, then clear all strings
                  while (true) {
                     if (i >= table.persistent.length) {
                        table.oldTexts.clear();
                        break;
                     }

                     // Keys in values are the Integer indices of the persistent array, so entries
                     // whose index is flagged persistent survive the reset.
                     if (!table.persistent[i]) {
                        ((HashMap)table.values).remove(Integer.valueOf(i));
                     }

                     i++;
                  }

                  Client.lastInterfaceId = -1;
                  if (Client.rootInterface != -1) {
                     World.interfaceLoader.unloadGroup(GameClient.rootInterface);
                  }

                  // Each open sub-interface node is released with the true flag before the
                  // interface caches are replaced below.
                  LinkNode node = GameClient.subInterfaces.rewind();

                  while (node != null) {
                     IdGenerator idGen = (IdGenerator)node;
                     CacheFiles.release(idGen, true);
                     node = Client.subInterfaces.next();
                  }

                  Client.rootInterface = -1;
                  // A single NodeCache, built with 8 and 1, is shared by all three fields, so a
                  // change made through one is seen through the others.
                  Client.subInterfaces = Client.openSubInterfaces = Client.interfaceCache = new NodeCache(8, 1);
                  Client.clickedWidget = null;
                  Client.pendingCount = 0;
                  Client.pendingActive = false;
                  // Resets the local appearance, passing a five-element array of zeros.
                  Client.localAppearance.setParts(null, null, new int[]{0, 0, 0, 0, 0}, 0, -1);

                  for (i = 0; i < 8; i++) {
                     Client.playerOptions[i] = null;
                     Client.playerOptionsLowPriority[i] = false;
                  }

                  DataArchive.cache = new NodeCache(32, 1);
                  Client.refreshPending = true;

                  for (i = 0; i < 100; i++) {
                     Client.dirtyFlags[i] = true;
                  }

                  // Re-reads the controller for the envelope step; unlike the drain above, this
                  // step tolerates a null controller.
                  mode = Client.controller;
                  // The envelope carries the display mode, 2 if resizable and 1 otherwise, then
                  // the width and height as shorts, as the window-mode message always does. It is
                  // only sent when a controller and its message exist.
                  if (mode != null) {
                     Message msg = mode.cipher;
                     if (msg != null) {
                        Envelope env = MessageFactory.create(ComponentType.messageType, msg);
                        env.buffer.writeByte(Client.resizable ? 2 : 1);
                        env.buffer.writeShortOrderA(Attribute.canvasWidth);
                        env.buffer.writeShortOrderA(Protocol.canvasHeight);
                        mode.enqueue(env);
                     }
                  }

                  HttpResponse.logger = null;
                  ColorPalette2.loginState = null;
                  Arrays.fill(Client.mapIcons, null);
                  DataArchive.archive = null;
                  Arrays.fill(Client.mapIconLabels, null);

                  // Gives each of the 8 viewport slots a fresh Bounds rather than reusing the old
                  // objects.
                  for (i = 0; i < 8; i++) {
                     Client.viewportBounds[i] = new Bounds(0);
                  }

                  ViewHelper.spriteCache = null;
                  Client.loggedIn = false;
                  // Leaves both drain loops at once; this is the only way out of resetState.
                  return;
               }

               // Detaches one pool node, then re-checks the pool from its sentinel.
               next2.detach();
            }
         }

         // Unlinks the first queued node, then re-checks the queue from its sentinel.
         next.unlink();
      }
   }

   /**
    * Does nothing unless a request is pending. Otherwise it looks up the child component for
    * archiveId and requestTarget and, if that component has a close listener, invokes the listener
    * through a MenuEntry with the arguments 500000 and 475000. The slot and flag are cleared, and
    * markDirty is called, even when the lookup returned null or found no listener.
    */
   public static void flushPendingRequest() {
      if (Client.requestPending) {
         SpriteFrame frame = World.interfaceLoader.getChildComponent(CacheFileNames.archiveId, GameClient.requestTarget);
         if (frame != null) {
            Object[] os = frame.closeListener;
            if (os != null) {
               MenuEntry entry = new MenuEntry();
               entry.target = frame;
               entry.params = os;
               WorkerTask2.invokeHandler(entry, 500000, 475000);
            }
         }

         Client.requestSlot = -1;
         Client.requestPending = false;
         Renderer.markDirty(frame);
      }
   }

   // Decodes all remaining packets on first use and caches the resulting buffer.
   public final SampleBuffer decodeSamples() {
      ModelSource modelSource = this.state;
      // A non-null value means an earlier call has already decoded, so the method falls straight
      // through to the return.
      if ((SampleBuffer)modelSource.value == null) {
         SpriteData spriteData = (SpriteData)modelSource.source;
         // A null output means decoding has not started, so the scratch state is initialised. If
         // output is already set, packetIndex and outputPosition carry on from where they stopped.
         if (spriteData.output == null) {
            spriteData.previousSize = 0;
            spriteData.previousBlock = new float[SpriteData.longBlockSize];
            spriteData.output = new byte[spriteData.outputLength];
            spriteData.outputPosition = 0;
            spriteData.packetIndex = 0;
         }

         // Each pass decodes one packet into currentBlock and emits the samples completed by
         // overlapping it with the previous block.
         while (spriteData.packetIndex < spriteData.packets.length) {
            FontTableReader reader = new FontTableReader(5);
            reader.data = spriteData.packets[spriteData.packetIndex];
            reader.start = 0;
            reader.end = 0;
            spriteData.currentBlock = new float[SpriteData.longBlockSize];
            // The first bit is read and discarded; the next field is a mode index, read with as
            // many bits as BitMath.bitLength gives for the largest index of the sizes table.
            reader.readBit();
            int sizeIndex = reader.readBits(BitMath.bitLength(SpriteData.sizes.length - 1));
            // blockFlags decides whether this is a long or a short block; only long blocks carry
            // two more bits that tell whether the previous and next blocks are long.
            boolean isLong = SpriteData.blockFlags[sizeIndex];
            int blockSize = isLong ? SpriteData.longBlockSize : SpriteData.shortBlockSize;
            boolean isPrevLongBlock = false;
            boolean isNextLongBlock = false;
            if (isLong) {
               isPrevLongBlock = reader.readBit() != 0;
               isNextLongBlock = reader.readBit() != 0;
            }

            // leftWindowCenter is half the block and is the number of spectral coefficients; both
            // window slopes are placed relative to it.
            int leftWindowCenter = blockSize >> 1;
            int leftWindowStart;
            int leftWindowEnd;
            int leftWindowSize;
            // When the neighbouring block on the left is short, the slope is narrowed to half a
            // short block and centred on the first quarter: with blockSize 2048 and shortBlockSize
            // 256, start = 512 - 64 = 448, end = 576, size 128. Otherwise it spans 0 to the
            // centre.
            if (isLong && !isPrevLongBlock) {
               leftWindowStart = blockSize >> 2;
               int quarterBlock = SpriteData.shortBlockSize >> 2;
               leftWindowStart -= quarterBlock;
               leftWindowEnd = leftWindowStart + quarterBlock * 2;
               leftWindowSize = SpriteData.shortBlockSize >> 1;
            } else {
               leftWindowStart = 0;
               leftWindowEnd = leftWindowCenter;
               leftWindowSize = leftWindowCenter;
            }

            int rightWindowStart;
            int rightWindowEnd;
            int rightWindowSize;
            // Mirror case for the right slope: with blockSize 2048 and short 256, start = 2048 -
            // 512 - 64 = 1472, end = 1600, size 128; otherwise it runs from the centre to the
            // block's end.
            if (isLong && !isNextLongBlock) {
               rightWindowStart = blockSize - (blockSize >> 2);
               int quarterBlock = SpriteData.shortBlockSize >> 2;
               rightWindowStart -= quarterBlock;
               rightWindowSize = SpriteData.shortBlockSize >> 1;
               rightWindowEnd = rightWindowStart + quarterBlock * 2;
            } else {
               rightWindowStart = leftWindowCenter;
               rightWindowSize = leftWindowCenter;
               rightWindowEnd = blockSize;
            }

            // The mode's mapping comes from sizes[sizeIndex], and its floor is found through
            // mesh.floors at mesh.submap.
            VorbisMapping mesh = SpriteData.meshes[SpriteData.sizes[sizeIndex]];
            int[] floorIndices = (int[])mesh.floors;
            int textureIdx = floorIndices[mesh.submap];
            Texture texture = SpriteData.textures[textureIdx];
            // A zero bit builds the Call with false and reads no floor data; later stages then
            // skip the residue and zero the block.
            int hasFloor = reader.readBit();
            int[] ranges = Texture.ranges;
            Call call;
            if (hasFloor != 0) {
               // finder gets a copy of the floor's X positions, codec will hold the decoded Y
               // values in the same order, and connection marks which points the rendered line
               // passes through.
               call = new Call(texture, true);
               int[] src = texture.points;
               int count = src.length;
               call.finder = new int[count];
               call.codec = new int[count];
               call.connection = new boolean[count];

               for (int i = 0; i < count; i++) {
                  ((int[])call.finder)[i] = src[i];
               }

               // The two endpoint Y values use enough bits to hold ranges[multiplier - 1] - 1.
               int bits = BitMath.bitLength(ranges[texture.multiplier - 1] - 1);
               ((int[])call.codec)[0] = reader.readBits(bits);
               ((int[])call.codec)[1] = reader.readBits(bits);
               int index = 2;

               // Each partition class reads one master codeword when subclassBits is non-zero. Its
               // low lo bits choose the subclass book for each of the class's hi dimensions in
               // turn; for example, lo = 2 masks with 3 and shifts by 2 per dimension. A negative
               // book yields 0 without reading bits, and index advances once per dimension.
               for (int i = 0; i < texture.partitionClasses.length; i++) {
                  int node = texture.partitionClasses[i];
                  int hi = texture.classDimensions[node];
                  int lo = texture.subclassBits[node];
                  int eliasCount = (1 << lo) - 1;
                  int falseFlag;
                  if (lo > 0) {
                     falseFlag = SpriteData.decoders[texture.masterBooks[node]].traverse(reader);
                  } else {
                     falseFlag = 0;
                  }

                  for (int j = 0; j < hi; j++) {
                     int eliasType = texture.subclassBooks[node][falseFlag & eliasCount];
                     falseFlag >>>= lo;
                     int value;
                     if (eliasType >= 0) {
                        value = SpriteData.decoders[eliasType].traverse(reader);
                     } else {
                        value = 0;
                     }

                     ((int[])call.codec)[index++] = value;
                  }
               }
            } else {
               call = new Call(texture, false);
            }

            int vecCount;
            // For each submap, the lower half of currentBlock is zeroed and, when the floor is in
            // use, the residue vectors are decoded and added into it.
            for (vecCount = 0; vecCount < mesh.submapCount; vecCount++) {
               Material vec = SpriteData.materials[((int[])mesh.residues)[vecCount]];
               float[] buf = spriteData.currentBlock;

               for (int i = 0; i < leftWindowCenter; i++) {
                  buf[i] = 0.0F;
               }

               if (call.complete) {
                  int pdim = SpriteData.decoders[vec.classBook].tileSize;
                  // The residue range from begin to end is cut into partitions of partitionSize
                  // values each.
                  int partitionCount = (vec.end - vec.begin) / vec.partitionSize;
                  int[] classifications = new int[partitionCount];

                  // There are eight passes; only the first reads class codewords, and later passes
                  // reuse the stored classifications to pick the book books[cls * 8 + pass].
                  for (int pass = 0; pass < 8; pass++) {
                     int partition = 0;

                     while (partition < partitionCount) {
                        if (pass == 0) {
                           // One codeword packs pdim class numbers in base classCount, most
                           // significant first; digits are taken from the low end, so with
                           // classCount 3, pdim 2 and codeword 7, partition gets 2 and partition +
                           // 1 gets 1. Indices past partitionCount are dropped.
                           int clsIdx = SpriteData.decoders[vec.classBook].traverse(reader);

                           for (int i = pdim - 1; i >= 0; i--) {
                              int idx = partition + i;
                              if (idx < partitionCount) {
                                 classifications[idx] = clsIdx % vec.classCount;
                              }

                              clsIdx /= vec.classCount;
                           }
                        }

                        // Up to pdim partitions are handled per codeword; the break at the last
                        // partition also ends the enclosing while.
                        for (int i = 0; i < pdim; i++) {
                           int cls = classifications[partition];
                           int colour = vec.books[cls * 8 + pass];
                           // A negative book means nothing is coded for this class in this pass,
                           // yet the partition still advances.
                           if (colour >= 0) {
                              int buf2 = vec.begin + partition * vec.partitionSize;
                              PixelGrid decoder = SpriteData.decoders[colour];
                              // Type 0 interleaves each vector with a stride of partitionSize /
                              // tileSize: with partitionSize 8 and tileSize 2 the stride is 4, so
                              // the vector at offset 1 adds into positions 1 and 5. Other types
                              // add vectors contiguously.
                              if (vec.type == 0) {
                                 int interleave = vec.partitionSize / decoder.tileSize;

                                 for (int offset = 0; offset < interleave; offset++) {
                                    float[] samples = ((float[][])decoder.floatBuffer)[decoder.traverse(reader)];

                                    for (int j = 0; j < decoder.tileSize; j++) {
                                       buf[buf2 + offset + j * interleave] += samples[j];
                                    }
                                 }
                              } else {
                                 int offset = 0;

                                 while (offset < vec.partitionSize) {
                                    float[] samples = ((float[][])decoder.floatBuffer)[decoder.traverse(reader)];

                                    for (int j = 0; j < decoder.tileSize; j++) {
                                       buf[buf2 + offset] += samples[j];
                                       offset++;
                                    }
                                 }
                              }
                           }

                           partition++;
                           if (partition >= partitionCount) {
                              break;
                           }
                        }
                     }
                  }
               }
            }

            // floor curve: resolve the predicted points, then scale the spectrum along the line segments
            if (call.complete) {
               int floorIndex = floorIndices[mesh.submap];
               float[] powerLevel = spriteData.currentBlock;
               Texture floorTexture = (Texture)call.call;
               int textureSize = floorTexture.points.length;
               int threshold = floorTexture.multiplier;
               // value, the top of the chosen range, bounds every predicted Y, and room measures
               // the headroom above a prediction.
               int value = ranges[threshold - 1];
               ((boolean[])call.connection)[0] = true;
               ((boolean[])call.connection)[1] = true;

               // For each point after the two endpoints, the nearest earlier X below it (i) and
               // above it (d) are found, and Y is predicted by integer interpolation between them.
               for (int r = 2; r < textureSize; r++) {
                  int m = ((int[])call.finder)[r];
                  int i = -1;
                  int k = Integer.MIN_VALUE;
                  int d = -1;

                  for (int u = 0; u < r; u++) {
                     int candidate = ((int[])call.finder)[u];
                     if (candidate < m && candidate > k) {
                        i = u;
                        k = candidate;
                     }
                  }

                  int current = ((int[])call.finder)[r];
                  k = Integer.MAX_VALUE;

                  for (int u = 0; u < r; u++) {
                     int candidate = ((int[])call.finder)[u];
                     if (candidate > current && candidate < k) {
                        d = u;
                        k = candidate;
                     }
                  }

                  int lowX = ((int[])call.finder)[i];
                  int lowY = ((int[])call.codec)[i];
                  int highX = ((int[])call.finder)[d];
                  int highY = ((int[])call.codec)[d];
                  int x = ((int[])call.finder)[r];
                  int dy = highY - lowY;
                  // Example: low (0,10), high (100,30), x = 25 gives dy 20 and offset 25 * 20 /
                  // 100 = 5, so the prediction is 15; the magnitude is divided first and the sign
                  // of dy applied afterwards.
                  int offset = (x - lowX) * (dy < 0 ? -dy : dy) / (highX - lowX);
                  int predicted;
                  if (dy < 0) {
                     predicted = lowY - offset;
                  } else {
                     predicted = lowY + offset;
                  }

                  // A stored 0 means no correction: the point takes the prediction and stays
                  // unconnected. Otherwise the point and both neighbours are connected, and below
                  // limit an odd value steps down and an even value steps up; with prediction 15,
                  // a stored 3 gives 13 and a stored 4 gives 17.
                  int stored = ((int[])call.codec)[r];
                  int room = value - predicted;
                  int limit = (room < predicted ? room : predicted) << 1;
                  if (stored != 0) {
                     ((boolean[])call.connection)[d] = true;
                     ((boolean[])call.connection)[i] = true;
                     ((boolean[])call.connection)[r] = true;
                     if (stored >= limit) {
                        if (room > predicted) {
                           stored = stored - predicted + predicted;
                        } else {
                           stored = predicted - stored + room - 1;
                        }
                     } else {
                        int adjusted;
                        if ((stored & 1) != 0) {
                           ++stored;
                           adjusted = predicted - stored / 2;
                        } else {
                           adjusted = predicted + stored / 2;
                        }

                        stored = adjusted;
                     }
                  } else {
                     ((boolean[])call.connection)[r] = false;
                     stored = predicted;
                  }

                  ((int[])call.codec)[r] = stored;
               }

               // The render loop walks the points by index from x0 = 0, drawing from the last
               // connected point to the next one, so it relies on the order sortRange leaves.
               call.sortRange(0, textureSize - 1);
               // Y values are scaled by the multiplier and used as indices into Texture.levels,
               // whose entries scale the spectrum.
               int y = ((int[])call.codec)[0] * threshold;
               int x0 = 0;
               int pointIdx = 1;

               // Only connected points end a segment, so unconnected points are skipped and the
               // line runs straight past them.
               while (pointIdx < textureSize) {
                  if (((boolean[])call.connection)[pointIdx]) {
                     int x1 = ((int[])call.finder)[pointIdx];
                     int y1 = ((int[])call.codec)[pointIdx] * threshold;
                     int dy = y1 - y;
                     int adx = x1 - x0;
                     int ady = dy < 0 ? -dy : dy;
                     // This is an integer line walk: base is the truncated slope, step is one
                     // further from zero, and remainder builds up the fractional part. From y 0 to
                     // 10 over 4 samples, base is 2, step 3 and remainder 2, so y takes 2, 5 and 7
                     // at x 1 to 3 before being reset to 10 at the next point.
                     int base = dy / adx;
                     int step = dy < 0 ? base - 1 : base + 1;
                     int remainder = ady - (base < 0 ? -base : base) * adx;
                     powerLevel[x0] *= Texture.levels[y];
                     int end = x1;
                     // The line is clipped at leftWindowCenter, and the walk stops once a segment
                     // reaches it.
                     if (x1 > leftWindowCenter) {
                        end = leftWindowCenter;
                     }

                     int err = 0;

                     for (++x0; x0 < end; ++x0) {
                        err += remainder;
                        if (err >= adx) {
                           err -= adx;
                           y += step;
                        } else {
                           y += base;
                        }

                        powerLevel[x0] *= Texture.levels[y];
                     }

                     if (x1 >= leftWindowCenter) {
                        break;
                     }

                     y = y1;
                     x0 = x1;
                  }

                  ++pointIdx;
               }

               // Coefficients past the last drawn segment take the level of the final Y.
               float tail = Texture.levels[y];

               for (int sample = x0; sample < leftWindowCenter; sample++) {
                  powerLevel[sample] *= tail;
               }
            }

            if (!call.complete) {
               for (int sample = leftWindowCenter; sample < blockSize; sample++) {
                  spriteData.currentBlock[sample] = 0.0F;
               }
            } else {
               // inverse transform of the block followed by windowing
               int blockSize2 = blockSize >> 2;
               int blockSize3 = blockSize >> 3;
               float[] buf = spriteData.currentBlock;

               // Coefficients are halved and then mirrored with negation into the upper half; the
               // butterfly stages below read both halves.
               for (int i = 0; i < leftWindowCenter; i++) {
                  buf[i] *= 0.5F;
               }

               for (int i = leftWindowCenter; i < blockSize; i++) {
                  buf[i] = -buf[blockSize - i - 1];
               }

               // Long and short blocks each have their own twiddle, rotation, combine and
               // bit-reverse tables, which must be sized for that block length.
               float[] twiddles;
               if (isLong) {
                  twiddles = SpriteData.longTwiddles;
               } else {
                  twiddles = SpriteData.shortTwiddles;
               }

               float[] rotation;
               if (isLong) {
                  rotation = SpriteData.longRotation;
               } else {
                  rotation = SpriteData.shortRotation;
               }

               float[] combine;
               if (isLong) {
                  combine = SpriteData.longCombine;
               } else {
                  combine = SpriteData.shortCombine;
               }

               int[] bitReverse;
               if (isLong) {
                  bitReverse = SpriteData.longReverse;
               } else {
                  bitReverse = SpriteData.shortReverse;
               }

               // First butterfly stage, rotating differences of mirrored entries by consecutive
               // twiddle pairs.
               for (int i = 0; i < blockSize2; i++) {
                  int quad = i * 4;
                  float diff1 = buf[quad] - buf[blockSize - quad - 1];
                  float diff3 = buf[quad + 2] - buf[blockSize - quad - 3];
                  int pair = i * 2;
                  float cos = twiddles[pair];
                  float sin = twiddles[pair + 1];
                  buf[blockSize - quad - 1] = diff1 * cos - diff3 * sin;
                  buf[blockSize - quad - 3] = diff1 * sin + diff3 * cos;
               }

               for (int i = 0; i < blockSize3; i++) {
                  int quad = i * 4;
                  float upper3 = buf[leftWindowCenter + quad + 3];
                  float upper1 = buf[leftWindowCenter + quad + 1];
                  float lower3 = buf[quad + 3];
                  float lower1 = buf[quad + 1];
                  buf[leftWindowCenter + quad + 3] = upper3 + lower3;
                  buf[leftWindowCenter + quad + 1] = upper1 + lower1;
                  float cos = twiddles[leftWindowCenter - 4 - quad];
                  float sin = twiddles[leftWindowCenter - 3 - quad];
                  upper3 -= lower3;
                  upper1 -= lower1;
                  buf[quad + 3] = upper3 * cos - upper1 * sin;
                  buf[quad + 1] = upper3 * sin + upper1 * cos;
               }

               int last = blockSize - 1;
               int log = BitMath.bitLength(last);

               // The middle stages run log - 3 times; each stage halves the stride and doubles the
               // group count, and the twiddle index step doubles with it.
               for (int stage = 0; stage < log - 3; stage++) {
                  int stride = blockSize >> stage + 2;
                  int twiddleStep = 8 << stage;

                  for (int group = 0; group < 2 << stage; group++) {
                     int top = blockSize - 2 * stride * group;
                     int bottom = blockSize - (group * 2 + 1) * stride;

                     for (int j = 0; j < blockSize >> stage + 4; j++) {
                        int quad = j * 4;
                        int top1 = top - 1 - quad;
                        int top3 = top - 3 - quad;
                        int bottom1 = bottom - 1 - quad;
                        int bottom3 = bottom - 3 - quad;
                        float diff1 = buf[top1] - buf[bottom1];
                        float diff3 = buf[top3] - buf[bottom3];
                        buf[top1] = buf[top1] + buf[bottom1];
                        buf[top3] = buf[top3] + buf[bottom3];
                        int twiddleIdx = j * twiddleStep;
                        float cos = twiddles[twiddleIdx];
                        float sin = twiddles[twiddleIdx + 1];
                        buf[bottom1] = diff1 * cos - diff3 * sin;
                        buf[bottom3] = diff1 * sin + diff3 * cos;
                     }
                  }
               }

               // Bit-reversal permutation over groups of 8 entries; only the odd slots move, and
               // the i < reversed test swaps each pair only once.
               for (int i = 1; i < blockSize3 - 1; i++) {
                  int reversed = bitReverse[i];
                  if (i < reversed) {
                     int from = i * 8;
                     int to = reversed * 8;
                     float swap1 = buf[from + 1];
                     buf[from + 1] = buf[to + 1];
                     buf[to + 1] = swap1;
                     float swap3 = buf[from + 3];
                     buf[from + 3] = buf[to + 3];
                     buf[to + 3] = swap3;
                     float swap5 = buf[from + 5];
                     buf[from + 5] = buf[to + 5];
                     buf[to + 5] = swap5;
                     float swap7 = buf[from + 7];
                     buf[from + 7] = buf[to + 7];
                     buf[to + 7] = swap7;
                  }
               }

               for (int i = 0; i < leftWindowCenter; i++) {
                  buf[i] = buf[i * 2 + 1];
               }

               for (int i = 0; i < blockSize3; i++) {
                  buf[last - 2 * i] = buf[4 * i];
                  buf[last - 2 * i - 1] = buf[4 * i + 1];
                  buf[last - blockSize2 - 2 * i] = buf[4 * i + 2];
                  buf[last - blockSize2 - 1 - 2 * i] = buf[4 * i + 3];
               }

               // Combine step, folding each front pair with its mirror from the back of the block
               // through the combine table, with each result halved.
               for (int i = 0; i < blockSize3; i++) {
                  int pair = i * 2;
                  float cos = combine[pair];
                  float sin = combine[pair + 1];
                  float re1 = buf[leftWindowCenter + pair];
                  float im1 = buf[leftWindowCenter + pair + 1];
                  float re2 = buf[blockSize - 2 - pair];
                  float im2 = buf[last - pair];
                  float diff = re1 - re2;
                  float sum = im1 + im2;
                  float rotated = cos * sum + sin * diff;
                  float total = re1 + re2;
                  buf[leftWindowCenter + pair] = (total + rotated) * 0.5F;
                  buf[blockSize - 2 - pair] = (total - rotated) * 0.5F;
                  float crossed = sin * sum - cos * diff;
                  buf[leftWindowCenter + pair + 1] = (im1 - im2 + crossed) * 0.5F;
                  buf[last - pair] = (-im1 + im2 + crossed) * 0.5F;
               }

               // Rotation back to real values, written into the first half from both ends.
               for (int i = 0; i < blockSize2; i++) {
                  int pair = i * 2;
                  int src = leftWindowCenter + pair;
                  float re = buf[src] * rotation[pair];
                  buf[i] = buf[src + 1] * rotation[pair + 1] + re;
                  buf[leftWindowCenter - 1 - i] = buf[src] * rotation[pair + 1] - buf[src + 1] * rotation[pair];
               }

               // These four copies unfold the half-length result into a full block, and their
               // order matters: the first reads buf[i] before the second overwrites it, and the
               // last reads the top quarter the first one wrote.
               for (int i = 0; i < blockSize2; i++) {
                  buf[blockSize - blockSize2 + i] = -buf[i];
               }

               for (int i = 0; i < blockSize2; i++) {
                  buf[i] = buf[blockSize2 + i];
               }

               for (int i = 0; i < blockSize2; i++) {
                  buf[blockSize2 + i] = -buf[blockSize2 - i - 1];
               }

               for (int i = 0; i < blockSize2; i++) {
                  buf[leftWindowCenter + i] = buf[blockSize - i - 1];
               }

               // The slopes use sin(pi/2 * sin^2(t)), with t running across each slope; the left
               // slope rises from near 0 to near 1, and the right one adds pi/2 inside the inner
               // sine so it falls from near 1 to near 0.
               for (int i = leftWindowStart; i < leftWindowEnd; i++) {
                  float sample = (float)Math.sin((i - leftWindowStart + 0.5) / leftWindowSize * 0.5 * Math.PI);
                  buf[i] *= (float)Math.sin(1.5707963267948966 * sample * sample);
               }

               for (int i = rightWindowStart; i < rightWindowEnd; i++) {
                  float sample = (float)Math.sin((i - rightWindowStart + 0.5) / rightWindowSize * 0.5 * Math.PI + 1.5707963267948966);
                  buf[i] *= (float)Math.sin(1.5707963267948966 * sample * sample);
               }
            }

            // overlap-add with the second half of the previous block
            float[] overlap = null;
            int overlapSize = spriteData.previousSize;
            // No output comes from the first packet, since previousSize is still 0.
            if (overlapSize > 0) {
               int bs = overlapSize + blockSize;
               // Output length is a quarter of the two block sizes' sum: a 2048 block after a 2048
               // block yields 1024 samples, and a 256 block after a 2048 block yields 576.
               overlap = new float[bs >> 2];
               if (!spriteData.previousSilent) {
                  // The previous block contributes from its centre onward for overlapLength
                  // samples, unless it was silent.
                  for (int second = 0; second < spriteData.overlapLength; second++) {
                     int index = (spriteData.previousSize >> 1) + second;
                     overlap[second] += spriteData.previousBlock[index];
                  }
               }

               if (call.complete) {
                  // The current block's left slope, from leftWindowStart to the centre, is aligned
                  // with the end of the output span.
                  for (int i = leftWindowStart; i < leftWindowCenter; i++) {
                     overlap[overlap.length - leftWindowCenter + i] += spriteData.currentBlock[i];
                  }
               }
            }

            // Swapping the arrays reuses the old previous block as the next scratch buffer, saving
            // an allocation per packet.
            float[] previous = spriteData.previousBlock;
            spriteData.previousBlock = spriteData.currentBlock;
            spriteData.currentBlock = previous;
            spriteData.previousSize = blockSize;
            spriteData.overlapLength = rightWindowEnd - leftWindowCenter;
            spriteData.previousSilent = !call.complete;
            if (overlap != null) {
               int writePos = spriteData.outputPosition;
               int count = overlap.length;
               int available = spriteData.outputLength - writePos;
               // Output past outputLength is dropped, so a final block can be truncated.
               if (count > available) {
                  count = available;
               }

               // convert to signed 8-bit samples, clamped to the byte range
               for (int i = 0; i < count; i++) {
                  // Samples are mapped from about -1..1 to 0..256. A negative value becomes 0 and
                  // leaves as -128; a value above 255 becomes -1 through ~sample >> 31, and -129
                  // wraps to 127 in the byte cast. For example, 1.5 gives 320 and is stored as
                  // 127, while -0.2 gives 102 and is stored as -26.
                  int sample = (int)(overlap[i] * 128.0F + 128.0F);
                  if ((sample & ~0xff) != 0) {
                     sample = ~sample >> 31;
                  }

                  sample -= 128;
                  spriteData.output[writePos] = (byte)sample;
                  writePos++;
               }

               spriteData.outputPosition = writePos;
            }

            spriteData.packetIndex++;
         }

         // After the last packet, the scratch block is released and the output is handed to a new
         // SampleBuffer carrying the rate and loop settings. Nulling the source marks decoding as
         // finished.
         spriteData.previousBlock = null;
         byte[] samples = spriteData.output;
         spriteData.output = null;
         int start = spriteData.rate;
         int sleepExitTime = spriteData.loopStart;
         int position = spriteData.loopEnd;
         boolean sleepCaptureJingle = spriteData.looping;
         SampleBuffer buffer = new SampleBuffer();
         buffer.sampleRate = start;
         buffer.samples = samples;
         buffer.startOffset = sleepExitTime;
         buffer.endOffset = position;
         buffer.looping = sleepCaptureJingle;
         modelSource.value = buffer;
         modelSource.source = null;
      }

      return (SampleBuffer)modelSource.value;
   }
}
