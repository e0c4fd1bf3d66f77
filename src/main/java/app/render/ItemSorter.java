/*
 * Groups static client helpers with a chainable Comparator. An ItemSorter compares two
 * SpriteDecoder entries by the key its mode picks, flips the sign when reversed, and hands ties,
 * or pairs its mode does not cover, to the next comparator in the chain, giving 0 at the end. The
 * static methods reset the menu, register and refresh a sub-interface, fire load or close handlers
 * across a component tree, strip an icon tag from a message, remap a colour value, and handle
 * script opcodes 1927 to 2928 by queueing events.
 */
package app.render;

import java.util.Comparator;

public final class ItemSorter implements Comparator {
	public static int activeCount;
	// Number of cache index files CacheInitializer opens.
	public static int lastId;
	public static DownloadChunk firstChunk;
	public static SpriteFrame[] frameList;
	public static int[] firstValues;
	public static int lastIndex;
	public static DownloadChunk secondChunk;
	public static int[] secondValues;
	// The drag target's tree and scroll origin, kept to draw it last, on top.
	public static SpriteFrame[] deferredTree;
	public static int deferredX;
	public static int deferredY;
	/**
	 * mode picks the key compare() uses; reversed flips the sign of each comparison it makes
	 * itself.
	 */
	public final int mode;
	public final boolean reversed;
	/**
	 * Next comparator in the chain, asked on ties or when this mode does not apply; null ends the
	 * chain.
	 */
	public Comparator next;

	public ItemSorter(boolean reversed, int mode) {
		this.mode = mode;
		this.reversed = reversed;
	}

	/**
	 * Leaves the menu closed with exactly one option, Cancel, in slot 0; the count is zeroed
	 * before slot 0 is refilled and set to 1 after.
	 */
	public static void resetOptions() {
		GameClient.menuOptionCount = 0;
		GameClient.menuOpen = false;
		GameClient.menuActions[0] = "Cancel";
		GameClient.menuTargets[0] = "";
		GameClient.menuOpcodes[0] = 1006;
		GameClient.menuShiftClick[0] = false;
		GameClient.menuOptionCount = 1;
	}

	public static void setScreens(DownloadChunk primary, DownloadChunk secondary) {
		ObjectDef2.defaultStore = primary;
		ObjectDef2.modelStore = secondary;
	}

	/**
	 * Creates a generator at (x, y) and records it with id in GameClient.openSubInterfaces, then
	 * refreshes: frames for x are reset, the component and any pending frame are marked dirty,
	 * pendingFrame is cleared, and the sprites of the component's group are collected before the
	 * layer for x is dispatched.
	 */
	public static final IdGenerator spawnObject(int id, int x, int y) {
		IdGenerator generator = new IdGenerator();
		generator.ascending = false;
		generator.startX = x;
		generator.startY = y;
		GameClient.openSubInterfaces.put(generator, id);

		TaskCallable.resetFrames(x);
		SpriteFrame frame = World.interfaceLoader.getComponentById(id);
		Renderer.markDirty(frame);
		if (GameClient.pendingFrame != null) {
			Renderer.markDirty(GameClient.pendingFrame);
			GameClient.pendingFrame = null;
		}

		// id >> 16 picks the group in components; e.g. id 0x00A30005 selects group 0xA3.
		SpriteLayer.collectSprites(World.interfaceLoader.components[id >> 16], frame, false);
		CallbackTask.dispatchLayer(x);

		// Skipped when rootInterface is -1.
		if (GameClient.rootInterface != -1) {
			ValueType.setVar(GameClient.rootInterface, 1);
		}
		return generator;
	}

	/**
	 * Only the first 30 entries are checked, so getInfoTable() must return at least 30. The strip length
	 * assumes the tag is six characters plus the decimal id; id 12 strips 8.
	 */
	public static String stripTag(String message) {
		ObjectInfo[] info = QueuedNote.getInfoTable();
		for (int index = 0; index < 30; index++) {
			ObjectInfo entry = info[index];
			if (entry.iconId != -1 && message.startsWith(PolynomialSolver.formatImgTag(entry.iconId))) {
				return message.substring(6 + Integer.toString(entry.iconId).length());
			}
		}
		return message;
	}

	public static void setMode(int mode) {
		if (mode != CacheDirectory.loginIndex) {
			CacheDirectory.loginIndex = mode;
		}
	}

	/**
	 * Walks a component tree depth first. type 0 runs each frame's onLoadArgs handler and type 1
	 * its onCloseArgs handler; for kind 0 frames it first recurses into the children and passes
	 * type, through ValueType.setVar, to any sub-interface registered under the frame's
	 * currentFrame.
	 */
	public static final void processSounds(SpriteFrame[] sprites, int type) {
		for (int index = 0; index < sprites.length; index++) {
			SpriteFrame frame = sprites[index];
			if (frame != null) {
				if (frame.kind == 0) {
					SpriteFrame[] children = frame.children;
					if (children != null)
						processSounds(children, type);

					IdGenerator generator = (IdGenerator) GameClient.openSubInterfaces.get(frame.currentFrame);
					if (generator != null) {
						ValueType.setVar(generator.startX, type);
					}
				}
				if (type == 0 && frame.onLoadArgs != null) {
					MenuEntry entry = new MenuEntry();
					entry.target = frame;
					entry.params = frame.onLoadArgs;
					WorkerTask2.invokeHandler(entry, 500000, 475000);
				}
				if (type == 1 && frame.onCloseArgs != null) {
					boolean shouldProcess = true;
					// A frame with a non-negative previousFrame is closed only if it still sits at
					// that index among the children of component currentFrame; a missing
					// component, no children, an index past the end or a different frame there
					// skips its handler.
					if (frame.previousFrame >= 0) {
						SpriteFrame spriteFrame = World.interfaceLoader.getComponentById(frame.currentFrame);
						if (spriteFrame == null) {
							shouldProcess = false;
						} else {
							SpriteFrame[] spriteChildren = spriteFrame.children;
							if (spriteChildren == null) {
								shouldProcess = false;
							} else {
								int previousFrame = frame.previousFrame;
								if (previousFrame >= spriteChildren.length || frame != spriteChildren[previousFrame]) {
									shouldProcess = false;
								}
							}
						}
					}
					if (shouldProcess) {
						MenuEntry entry = new MenuEntry();
						entry.target = frame;
						entry.params = frame.onCloseArgs;
						WorkerTask2.invokeHandler(entry, 500000, 475000);
					}
				}
			}
		}
	}

	/**
	 * -2 and -1 map to fixed results. Otherwise bits 7 to 15 are kept, higher bits are dropped,
	 * and the low seven bits are scaled by 96/128 and clamped to 2..126. Example: 0x1234 keeps
	 * 0x1200, scales 52 to 39 and returns 0x1227; 1 scales to 0 and is raised to 2.
	 */
	public static int mapColor(int color) {
		if (color == -2) {
			return 12345678;
		}
		if (color == -1) {
			return 31;
		}
		int lightness = (color & 127) * 96 / 128;
		if (lightness < 2) {
			lightness = 2;
		} else if (lightness > 126) {
			lightness = 126;
		}
		return (color & 0xff80) + lightness;
	}

	/**
	 * Builds a new array on every call, in this fixed order.
	 */
	public static Orientation[] getValues() {
		return new Orientation[] { Orientation.FOURTH, Orientation.THIRD, Orientation.NONE, Orientation.FIFTH, Orientation.SECOND, Orientation.FIRST };
	}

	/**
	 * Follows the chain of ItemSorter links and attaches next at the first empty slot, so
	 * comparators are asked in the order they were appended.
	 */
	public final void append(Comparator next) {
		if (this.next == null) {
			this.next = next;
		} else if (this.next instanceof ItemSorter) {
			((ItemSorter) this.next).append(next);
		}
	}

	/**
	 * True while CacheRegistry2.loadedList has entries; otherwise reports whether the first active
	 * slot's MusicTrack filter is playing, and false when there is no slot, no first entry or no
	 * filter.
	 */
	public static boolean hasPending() {
		if (!CacheRegistry2.loadedList.isEmpty()) {
			return true;
		}
		if (!CacheRegistry2.activeSlots.isEmpty() && CacheRegistry2.activeSlots.get(0) != null) {
			if (((MusicTrack) CacheRegistry2.activeSlots.get(0)).filter != null) {
				return ((MusicTrack) CacheRegistry2.activeSlots.get(0)).filter.isPlaying();
			}
			return false;
		}
		return false;
	}

	/**
	 * Arguments are popped from RegionLoader.spriteIds by lowering ScriptState.stackPointer; 1
	 * means handled and 2 means the opcode is not handled here. When no component id is popped,
	 * useLocal picks primaryFont over secondaryFont as the source component.
	 */
	public static int executeOp(int opcode, boolean useLocal) {
		if (opcode == 1927 || opcode == 2927) {
			// At most ten events may be pending; a call with ten pending throws. The queued
			// entry's type is pendingCount + 1, e.g. 4 with three pending.
			if (RegionLoader.pendingCount >= 10) {
				throw new RuntimeException();
			}
			SpriteFrame frame = null;
			if (opcode >= 2000) {
				frame = World.interfaceLoader.getComponentById(RegionLoader.spriteIds[--ScriptState.stackPointer]);
			} else if (useLocal) {
				frame = RegionLoader.primaryFont;
			} else {
				frame = RegionLoader.secondaryFont;
			}
			// A component without triggerArgs queues nothing and returns 0.
			if (frame.triggerArgs == null) {
				return 0;
			}
			MenuEntry entry = new MenuEntry();
			entry.target = frame;
			entry.params = frame.triggerArgs;
			entry.type = RegionLoader.pendingCount + 1;
			GameClient.eventQueue.addLast(entry);
			return 1;
		}

		if (opcode == 1928) {
			SpriteFrame frame = null;
			if (useLocal) {
				frame = RegionLoader.primaryFont;
			} else {
				frame = RegionLoader.secondaryFont;
			}

			// The popped value must be 1 to 10, or a RuntimeException is thrown.
			int spriteId = RegionLoader.spriteIds[--ScriptState.stackPointer];
			if (spriteId < 1 || spriteId > 10) {
				throw new RuntimeException();
			}

			MapRegion3 region = new MapRegion3(spriteId, frame.currentFrame, frame.previousFrame, frame.cursorPos);
			RegionLoader.pendingQueue.add(region);
			return 1;
		}

		if (opcode == 2928) {
			// Pops three: a component id, a frame value, and a last value that must be 1 to 10 and
			// takes the first MapRegion3 slot, as the popped value does in 1928; cursorPos comes
			// from the looked-up component. The pointer is already lowered when an out-of-range
			// value throws.
			ScriptState.stackPointer -= 3;
			int targetSpriteId = RegionLoader.spriteIds[ScriptState.stackPointer];
			int currentFrame = RegionLoader.spriteIds[ScriptState.stackPointer + 1];
			int previousFrame = RegionLoader.spriteIds[ScriptState.stackPointer + 2];
			if (previousFrame >= 1 && previousFrame <= 10) {
				MapRegion3 region = new MapRegion3(previousFrame, targetSpriteId, currentFrame, World.interfaceLoader.getComponentById(targetSpriteId).cursorPos);
				RegionLoader.pendingQueue.add(region);
				return 1;
			}
			throw new RuntimeException();
		}

		return 2;
	}

	/**
	 * mode 0 keys on offsetY and 2 on parentIndex; 1 keys on offsetX when both are in
	 * GameClient.currentWorld, 5 on offsetX when both parentIndex values are nonzero, 4 on key
	 * order when both are nonzero, and any mode above 6 on key order when both are in the current
	 * world. Without reversed, larger values sort first: mode 0 with offsetY 3 and 7 returns 4, so
	 * 7 comes ahead.
	 */
	@Override
	public final int compare(Object a, Object b) {
		switch (this.mode) {
			case 0:
				SpriteDecoder s1 = (SpriteDecoder) a;
				SpriteDecoder s2 = (SpriteDecoder) b;
				if (s2.offsetY != s1.offsetY) {
					if (this.reversed) {
						return s1.offsetY - s2.offsetY;
					}

					return s2.offsetY - s1.offsetY;
				}
				return this.compareFallback(s1, s2);
			case 1:
				s1 = (SpriteDecoder) a;
				s2 = (SpriteDecoder) b;
				if (GameClient.currentWorld == s1.parentIndex && s2.parentIndex == GameClient.currentWorld) {
					if (this.reversed) {
						return s1.offsetX - s2.offsetX;
					}

					return s2.offsetX - s1.offsetX;
				}
				return this.compareFallback(s1, s2);
			case 2:
				s1 = (SpriteDecoder) a;
				s2 = (SpriteDecoder) b;
				if (s2.parentIndex != s1.parentIndex) {
					if (this.reversed) {
						return s1.parentIndex - s2.parentIndex;
					}

					return s2.parentIndex - s1.parentIndex;
				}
				return this.compareFallback(s1, s2);
			case 3:
				s1 = (SpriteDecoder) a;
				s2 = (SpriteDecoder) b;
				// Entries with parentIndex 0 sort first, or last when reversed; two nonzero
				// entries go to the fallback.
				if (s1.parentIndex != 0) {
					if (s2.parentIndex != 0) {
						return this.compareFallback(s1, s2);
					}

					if (this.reversed) {
						return -1;
					}

					return 1;
				}
				if (s2.parentIndex != 0) {
					if (this.reversed) {
						return 1;
					}

					return -1;
				}
				return this.compareFallback(s1, s2);
			case 4:
				s1 = (SpriteDecoder) a;
				s2 = (SpriteDecoder) b;
				if (s1.parentIndex != 0 && s2.parentIndex != 0) {
					if (this.reversed) {
						return s1.key.compareKey(s2.key);
					}

					return s2.key.compareKey(s1.key);
				}
				return this.compareFallback(s1, s2);
			case 5:
				s1 = (SpriteDecoder) a;
				s2 = (SpriteDecoder) b;
				if (s1.parentIndex != 0 && s2.parentIndex != 0) {
					if (this.reversed) {
						return s1.offsetX - s2.offsetX;
					}

					return s2.offsetX - s1.offsetX;
				}
				return this.compareFallback(s1, s2);
			case 6:
				SpriteDecoder s1a = (SpriteDecoder) a;
				SpriteDecoder s2a = (SpriteDecoder) b;
				// Entries in the current world sort after the others, or before them when
				// reversed; two in it or two outside it go to the fallback.
				if (GameClient.currentWorld == s1a.parentIndex) {
					if (s2a.parentIndex != GameClient.currentWorld) {
						if (this.reversed) {
							return -1;
						}

						return 1;
					}
				} else if (s2a.parentIndex == GameClient.currentWorld) {
					if (this.reversed) {
						return 1;
					}

					return -1;
				}
				return this.compareFallback(s1a, s2a);
		}
		SpriteDecoder s1a = (SpriteDecoder) a;
		SpriteDecoder s2a = (SpriteDecoder) b;
		if (GameClient.currentWorld == s1a.parentIndex && s2a.parentIndex == GameClient.currentWorld) {
			if (this.reversed) {
				return s1a.key.compareKey(s2a.key);
			}

			return s2a.key.compareKey(s1a.key);
		}
		return this.compareFallback(s1a, s2a);
	}

	/**
	 * Ties end in 0 when the chain has no next comparator.
	 */
	public final int compareFallback(SortableNode l, SortableNode r) {
		if (next == null)
			return 0;

		return next.compare(l, r);
	}
}
