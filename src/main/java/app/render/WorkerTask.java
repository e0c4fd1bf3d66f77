package app.render;

import app.render.reflect.ReflectUtil;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.OptionalDataException;
import java.io.StreamCorruptedException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedList;

public final class WorkerTask extends TextNode {

   public static SpriteFrame pending;
   public final int mode;

   public WorkerTask(TextNode parent, int mode) {
      super(parent);
      this.mode = mode;
   }

   public static void releaseBuffer(byte[] buffer) {
      synchronized(GameStateReset.lock) {
         if (buffer.length == 100 && GameStateReset.pendingCount < 1000) {
            GameStateReset.chunkBuffers1000[GameStateReset.pendingCount++] = buffer;
         } else if (buffer.length == 5000 && GameStateReset.pendingIndex < 250) {
            GameStateReset.chunkBuffers250[GameStateReset.pendingIndex++] = buffer;
         } else if (buffer.length == 10000 && GameStateReset.lastCode < 100) {
            GameStateReset.chunkBuffers100[GameStateReset.lastCode++] = buffer;
         } else if (buffer.length == 30000 && GameStateReset.retryCount < 50) {
            GameStateReset.chunkBuffers50[GameStateReset.retryCount++] = buffer;
         } else if (WorkerTask2.byteTables != null) {
            for (int index = 0; index < CacheFiles.bufferSizes.length; index++) {
               if (buffer.length == CacheFiles.bufferSizes[index] && ReleaseChannel.sizes[index] < WorkerTask2.byteTables[index].length) {
                  ++ReleaseChannel.sizes[index];
                  WorkerTask2.byteTables[index][ReleaseChannel.sizes[index] - 1] = buffer;
                  break;
               }
            }
         }
      }
   }

   public static String base64Encode(byte[] data) {
      int length = data.length;
      StringBuilder builder = new StringBuilder();

      for (int offset = 0; offset < length; offset += 3) {
         builder.append(Base64.encodeTable[(data[offset] & 255) >>> 2]);
         if (offset < length - 1) {
            builder.append(Base64.encodeTable[((data[offset] & 3) << 4 | (data[offset + 1] & 255) >>> 4)]);
            if (offset < length - 2) {
               builder.append(Base64.encodeTable[((data[offset + 1] & 15) << 2 | (data[offset + 2] & 255) >>> 6)]);
               builder.append(Base64.encodeTable[data[offset + 2] & 63]);
            } else {
               builder.append(Base64.encodeTable[(data[offset + 1] & 15) << 2]);
               builder.append("=");
            }
         } else {
            builder.append(Base64.encodeTable[(data[offset] & 3) << 4]);
            builder.append("==");
         }
      }

      return builder.toString();
   }

   public static void invokeReflective(BitReader out) {
      ReflectionEntries entries = (ReflectionEntries)MinimapDrawer.nodeList.removeFirst();
      if (entries != null) {
         int start = out.position;
         out.writeIntBigEndian(entries.signature);

         for (int index = 0; index < entries.count; ++index) {
            int tag = entries.errors[index];
            if (tag != 0) {
               out.writeByte(tag);
            } else {
               try {
                  int type = entries.kinds[index];
                  if (type == 0) {
                     int value = ReflectUtil.getFieldValue(entries.fields[index]);
                     out.writeByte(0);
                     out.writeIntBigEndian(value);
                  } else if (type == 1) {
                     ReflectUtil.setFieldValue(entries.fields[index], entries.offsets[index]);
                     out.writeByte(0);
                  } else if (type == 2) {
                     int modifiers = entries.fields[index].getModifiers();
                     out.writeByte(0);
                     out.writeIntBigEndian(modifiers);
                  }

                  if (type != 3) {
                     if (type == 4) {
                        int modifiers = entries.methods[index].getModifiers();
                        out.writeByte(0);
                        out.writeIntBigEndian(modifiers);
                     }
                  } else {
                     Method method = entries.methods[index];
                     byte[][] serializedArguments = entries.bytes[index];
                     Object[] arguments = new Object[serializedArguments.length];

                     for (int argument = 0; argument < serializedArguments.length; ++argument) {
                        arguments[argument] = (new ObjectInputStream(new ByteArrayInputStream(serializedArguments[argument]))).readObject();
                     }

                     Object returned = ReflectUtil.invokeMethod(method, arguments);
                     if (returned == null) {
                        out.writeByte(0);
                     } else if (returned instanceof Number) {
                        out.writeByte(1);
                        out.writeLong(((Number)returned).longValue());
                     } else if (returned instanceof String) {
                        out.writeByte(2);
                        out.writeCString((String)returned);
                     } else {
                        out.writeByte(4);
                     }
                  }
               } catch (ClassNotFoundException e) {
                  out.writeByte(-10);
               } catch (InvalidClassException e) {
                  out.writeByte(-11);
               } catch (StreamCorruptedException e) {
                  out.writeByte(-12);
               } catch (OptionalDataException e) {
                  out.writeByte(-13);
               } catch (IllegalAccessException e) {
                  out.writeByte(-14);
               } catch (IllegalArgumentException e) {
                  out.writeByte(-15);
               } catch (InvocationTargetException e) {
                  out.writeByte(-16);
               } catch (SecurityException e) {
                  out.writeByte(-17);
               } catch (IOException e) {
                  out.writeByte(-18);
               } catch (NullPointerException e) {
                  out.writeByte(-19);
               } catch (Exception e) {
                  out.writeByte(-20);
               } catch (Throwable e) {
                  out.writeByte(-21);
               }
            }
         }

         out.writeIntBigEndian(Crc32.compute(start, out.position, out.buffer));
         entries.unlink();
      }
   }

   @Override
   public final boolean isReady() {
      switch(this.mode) {
      case 0:
         while(true) {
            LinkedList queue = CacheRegistry2.pendingQueue;
            if (queue.isEmpty()) {
               return true;
            }

            MusicTrack track = (MusicTrack)queue.peek();
            if (track == null) {
               queue.pop();
               continue;
            }

            Synthesizer chosen = null;
            for (Synthesizer candidate : (ArrayList<Synthesizer>)CacheRegistry2.cachedEntries) {
               if (candidate != null && (chosen == null || chosen.activeCount > candidate.activeCount || candidate.volume == 0 && candidate.isPlaying())) {
                  chosen = candidate;
               }
            }

            if (chosen != null) {
               ++chosen.activeCount;
               if (chosen.volume == 0 && chosen.isPlaying()) {
                  chosen.stop();
                  chosen.clearRegions();
                  chosen.setVolume(0);
               }
            }

            track.filter = chosen;
            CacheRegistry2.activeSlots.add(track);
            CacheRegistry2.pendingQueue.pop();
         }
      case 1:
         ArrayList slots = CacheRegistry2.activeSlots;
         if (slots.size() > 1 && slots.get(0) != null && ((MusicTrack)slots.get(0)).filter.isPlaying() && slots.get(1) != null && ((MusicTrack)slots.get(1)).filter.isPlaying()) {
            MusicTrack first = (MusicTrack)slots.get(0);
            slots.set(0, slots.get(1));
            slots.set(1, first);
         }

         return true;
      default:
         for (MusicTrack track : (ArrayList<MusicTrack>)CacheRegistry2.activeSlots) {
            if (track == null || track.dirty) {
               continue;
            }

            Synthesizer synthesizer = track.filter;
            if (synthesizer == null) {
               continue;
            }

            try {
               synchronized(synthesizer) {
                  ModelLoader loader = (ModelLoader)synthesizer.regionCache.rewind();

                  while(loader != null) {
                     loader.groupIds = null;
                     loader = (ModelLoader)synthesizer.regionCache.next();
                  }
               }

               track.filter.setVolume(0);
               MidiSequence sequence = track.owner;
               if (sequence != null) {
                  track.filter.play(sequence);
               }

               track.owner = null;
               track.listener = null;
               track.archive = null;
               track.dirty = true;
            } catch (Exception e) {
               e.printStackTrace();
               this.setText(e.getMessage());
               return true;
            }
         }

         this.visible = true;
         return true;
      }
   }
}
