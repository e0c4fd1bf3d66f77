/*
 * Keeps animated square textures, one SpriteGroup per metadata record. The constructor parses
 * every record, and loadFrame decodes a group's frame sprites into a size×size int pixel array on
 * first use. applyAnimation scrolls the pixels of groups used since its last call. Decoded groups
 * share count free slots in the cache queue; when none are left one queued group loses its pixels,
 * and clearCache frees all of them.
 */
package app.render;

public final class SpriteBank {
	public final Archive dataSource;
	public final SpriteGroup[] entries;
	public final int defaultCount;
	public int count;
	public LinkedQueue cache;
	public double brightness;
	public final int size;

	public SpriteBank(Archive dataSource, Archive metaSource, double brightness, int size) {
		cache = new LinkedQueue();
		// The field keeps the second archive, from which frame files are later read; the first
		// archive is read only here, for the group records.
		this.dataSource = metaSource;
		defaultCount = 20;
		count = 20;
		this.brightness = brightness;
		this.size = size;
		int[] groupIds = dataSource.getFileIds(0);
		if (groupIds != null) {
			int n = groupIds.length;
			entries = new SpriteGroup[dataSource.getFileCount(0)];
			for (int idx = 0; idx < n; idx++) {
				// Each record holds a u16 id, a byte where 1 sets flagged, and a frame count of 1
				// to 4. Then come a u16 frame file id per frame, count-1 bytes each of deltaX and
				// deltaY, an int of colour flags per frame, and finally the mode and speed bytes.
				ByteReader buf = new ByteReader(dataSource.getFileDecoded(0, groupIds[idx], null));
				SpriteGroup group = new SpriteGroup();
				group.dirty = false;
				group.id = buf.readUnsignedShort();
				group.flagged = buf.readUnsignedByte() == 1;
				int frameCount = buf.readUnsignedByte();
				if (frameCount < 1 || frameCount > 4)
					throw new RuntimeException();
				group.widths = new int[frameCount];
				for (int frame = 0; frame < frameCount; frame++)
					group.widths[frame] = buf.readUnsignedShort();
				if (frameCount > 1) {
					group.deltaX = new int[frameCount - 1];
					for (int frame = 0; frame < frameCount - 1; frame++)
						group.deltaX[frame] = buf.readUnsignedByte();
				}
				if (frameCount > 1) {
					group.deltaY = new int[frameCount - 1];
					for (int frame = 0; frame < frameCount - 1; frame++)
						group.deltaY[frame] = buf.readUnsignedByte();
				}
				group.weights = new int[frameCount];
				for (int frame = 0; frame < frameCount; frame++)
					group.weights[frame] = buf.readInt();
				group.mode = buf.readUnsignedByte();
				group.speed = buf.readUnsignedByte();
				group.pixels = null;
				// Groups are stored at their file id, not at idx, so any slot whose id has no
				// record stays null.
				entries[groupIds[idx]] = group;
			}
		} else entries = new SpriteGroup[0];
	}

	public static final void resetState() {
		ValueSmoother.smoothValues(ClientHelper.loadCounter, WorkerTask2.slotCounter, Projectile.instanceCount);
		CacheFiles.resetFiles(CursorHelper.frameStep, SessionData.stateCode);
		// The client flags, counters and pending references below are cleared only when all five
		// pairs of values match.
		if (ClientHelper.loadCounter == CacheFiles.cameraX && AsyncLoader.instanceCount == WorkerTask2.slotCounter && MinimapDrawer.minimapCount == Projectile.instanceCount && CursorHelper.frameStep == ChatState.cameraPitch && SessionData.stateCode == DefaultKeys.cameraYaw) {
			GameClient.loginPending = false;
			GameClient.connected = false;
			GameClient.reconnecting = false;
			GameClient.idleFlag = false;
			ShadeMath.lastSize = 0;
			MapChunk.instanceCount = 0;
			CacheFiles.pendingCount = 0;
			Ranges.ArrayCache.refCount = 0;
			TaskRunner.taskCount = 0;
			WorkerTask2.nextId = 0;
			LocMapEntry.index = 0;
			Animations.Animation2.counter = 0;
			ValueOption.count = 0;
			CursorHelper.frameCount = 0;
			GameClient.pendingResult = null;
			GameClient.pendingBuffer = null;
			GameClient.pendingTask = null;
		}
	}

	public static void saveState() {
		BoundedFile nullFile = null;

		try {
			nullFile = PlayerPreferences.openPreferences("", LaunchInfo.game.name, true);
			ByteReader buf = TileView.preferences.toBuffer();
			nullFile.writeBytes(buf.buffer, 0, buf.position);
		} catch (Exception ignored) {
		}

		// The close is tried separately so that a failed write still closes an opened file; every
		// error here is ignored.
		if (nullFile != null) {
			try {
				nullFile.closeFile(true);
			} catch (Exception ignored) {
			}
		}

	}

	public final void applyAnimation(int growthRate) {
		for (int groupIdx = 0; groupIdx < entries.length; groupIdx++) {
			int length;
			// Only animated groups (mode not 0) that loadFrame marked dirty since the last pass
			// are moved.
			if (entries[groupIdx] != null && entries[groupIdx].mode != 0 && entries[groupIdx].dirty) {
				if (entries[groupIdx].pixels != null) {
					int speed = entries[groupIdx].speed;
					int rowLength = 128;
					if (entries[groupIdx].mode == 1 || entries[groupIdx].mode == 3) {
						if (SpriteGroup.scratch == null || SpriteGroup.scratch.length < entries[groupIdx].pixels.length)
							SpriteGroup.scratch = new int[entries[groupIdx].pixels.length];
						// A 4096-pixel texture is treated as 64 wide, and any other as 128 wide.
						if (entries[groupIdx].pixels.length == 4096)
							rowLength = 64;
						length = entries[groupIdx].pixels.length;
						int scrollAmt = length;
						// Modes 1 and 3 shift whole rows. With speed 2, growthRate 1 and 128-wide
						// rows the offset is 256, so in mode 3 row r takes row r+2 and in mode 1
						// it takes row r-2, wrapping through the power-of-two mask.
						int scrollRate = speed * rowLength * growthRate;
						if (entries[groupIdx].mode == 1)
							scrollRate = -scrollRate;
						for (int pixelIdx = 0; pixelIdx < length; ++pixelIdx)
							SpriteGroup.scratch[pixelIdx] = entries[groupIdx].pixels[pixelIdx + scrollRate & scrollAmt - 1];
						// The arrays are swapped rather than copied, so the old pixels become the
						// shared scratch for the next group.
						int[] temp = entries[groupIdx].pixels;
						entries[groupIdx].pixels = SpriteGroup.scratch;
						SpriteGroup.scratch = temp;
					}
					if (entries[groupIdx].mode == 2 || entries[groupIdx].mode == 4) {
						if (SpriteGroup.scratch == null || SpriteGroup.scratch.length < entries[groupIdx].pixels.length)
							SpriteGroup.scratch = new int[entries[groupIdx].pixels.length];
						if (entries[groupIdx].pixels.length == 4096)
							rowLength = 64;
						length = entries[groupIdx].pixels.length;
						int rowCount = length;
						// Modes 2 and 4 shift columns within each row by speed*growthRate,
						// wrapping at the row length; mode 2 shifts the other way.
						int rowShift = speed * growthRate;
						if (entries[groupIdx].mode == 2)
							rowShift = -rowShift;
						for (int rowBase = 0; rowBase < rowCount; rowBase += rowLength)
							for (int colIdx = 0; colIdx < rowLength; ++colIdx)
								SpriteGroup.scratch[rowBase + colIdx] = entries[groupIdx].pixels[(colIdx + rowShift & rowLength - 1) + rowBase];
						int[] temp = entries[groupIdx].pixels;
						entries[groupIdx].pixels = SpriteGroup.scratch;
						SpriteGroup.scratch = temp;
					}
				}
				// Cleared even when pixels is null, so the group is not moved again until
				// loadFrame marks it.
				entries[groupIdx].dirty = false;
			}
		}
	}

	public final void clearCache() {
		for (int idx = 0; idx < entries.length; ++idx) {
			if (entries[idx] != null)
				entries[idx].pixels = null;
		}
		cache = new LinkedQueue();
		// Every group's pixels are freed, so the whole budget of free slots is restored.
		count = defaultCount;
	}

	public final int getDelay(int groupIdx) {
		// Returns the u16 read first from the group's record, or 0 for an empty slot.
		return entries[groupIdx] != null ? entries[groupIdx].id : 0;
	}

	public final int getCoverage() {
		if (entries.length == 0)
			return 100;
		int total = 0;
		int loaded = 0;
		int idx;
		for (idx = 0; idx < entries.length; ++idx) {
			if (entries[idx] != null && entries[idx].widths != null) {
				total += entries[idx].widths.length;
				for (int frame = 0; frame < entries[idx].widths.length; ++frame) {
					int fileId = entries[idx].widths[frame];
					boolean isLoaded;
					// An archive holding a single group keeps frame files inside group 0;
					// otherwise each frame id names a group that must hold exactly one file.
					if ((dataSource.fileData).length == 1)
						isLoaded = dataSource.isFileReady(0, fileId);
					else {
						if ((dataSource.fileData[fileId]).length != 1)
							throw new RuntimeException();
						isLoaded = dataSource.isFileReady(fileId, 0);
					}
					if (isLoaded)
						++loaded;
				}
			}
		}
		// The result is an integer percentage over all frames: 3 ready out of 8 gives 37. No slots
		// gives 100, while slots that are all empty give 0.
		if (total == 0)
			return 0;
		else return loaded * 100 / total;
	}

	public final int[] loadFrame(int groupIdx) {
		if (entries[groupIdx] == null) {
			return null;
		} else if (entries[groupIdx].pixels != null) {
			// A cached group is queued again and marked dirty so that applyAnimation moves it.
			cache.addLast(entries[groupIdx]);
			entries[groupIdx].dirty = true;
			return entries[groupIdx].pixels;
		} else {
			SpriteGroup sg = entries[groupIdx];
			double gamma = brightness;
			boolean allLoaded = true;
			for (int frame = 0; frame < sg.widths.length; ++frame) {
				int fileId = sg.widths[frame];
				byte[] data;
				if ((dataSource.fileData).length == 1)
					data = dataSource.getFile(0, fileId);
				else {
					if ((dataSource.fileData[fileId]).length != 1)
						throw new RuntimeException();
					data = dataSource.getFile(fileId, 0);
				}
				// If any frame file is not yet available, nothing is decoded and null is returned,
				// so the caller has to ask again later.
				if (data == null) {
					allLoaded = false;
					break;
				}
			}
			if (allLoaded) {
				sg.pixels = new int[size * size];
				for (int frameIdx = 0; frameIdx < sg.widths.length; ++frameIdx) {
					int spriteFileId = sg.widths[frameIdx];
					Archive spriteArchive = SortComparator.cacheSource;
					byte[] spriteData = dataSource.getSingleFile(spriteFileId);
					ModelSprite sprite;
					if (spriteData == null) {
						sprite = null;
					} else {
						// The decoder leaves its results in shared static arrays, which are released after copying.
						TileOverlay.decodeArchive(spriteData);
						sprite = new ModelSprite();
						sprite.fullWidth = CacheFileNames.maxWidth;
						sprite.fullHeight = ErrorReporter.maxHeight;
						sprite.offsetX = CacheFileNames.xOffsets[0];
						sprite.offsetY = CacheFileNames.yOffsets[0];
						sprite.width = CacheFileNames.widths[0];
						sprite.height = MidiUtil.scratch[0];
						sprite.palette = CacheFileNames.palette;
						sprite.pixels = CacheFiles.spritePixels[0];
						CacheFileNames.xOffsets = null;
						CacheFileNames.yOffsets = null;
						CacheFileNames.widths = null;
						MidiUtil.scratch = null;
						CacheFileNames.palette = null;
						CacheFiles.spritePixels = null;
					}
					// A trimmed sprite is expanded onto a fullWidth×fullHeight canvas at its
					// offsets, and every other pixel is left at palette index 0.
					if ((sprite.width != sprite.fullWidth) || (sprite.height != sprite.fullHeight)) {
						byte[] expanded = new byte[sprite.fullWidth * sprite.fullHeight];
						int pixelIdx = 0;
						for (int py = 0; py < sprite.height; ++py) {
							for (int px = 0; px < sprite.width; ++px) {
								expanded[px + sprite.offsetX + (py + sprite.offsetY) * sprite.fullWidth] = sprite.pixels[pixelIdx++];
							}
						}
						sprite.pixels = expanded;
						sprite.width = sprite.fullWidth;
						sprite.height = sprite.fullHeight;
						sprite.offsetX = 0;
						sprite.offsetY = 0;
					}
					byte[] pixels = sprite.pixels;
					int[] palette = sprite.palette;
					int flags = sg.weights[frameIdx];
					// Top byte 3 tints grey palette entries, those with equal red, green and blue.
					// The entry's low byte is the level; red and blue come from the flags scaled
					// by level/256, and the flags' middle byte (alpha) scales green. Flags
					// 0x03FF8000 with level 0x80 give 0x7F4000.
					if ((flags & 0xFF000000) == 0x03000000) {
						int rb = flags & 0xFF00FF;
						int alpha = (flags >> 8) & 0xFF;
						for (int c = 0; c < palette.length; ++c) {
							int oldColor = palette[c];
							if (oldColor >> 8 == (oldColor & 0xFFFF)) {
								int level = oldColor & 0xFF;
								palette[c] = (((rb * level) >> 8) & 0xFF00FF) | (((level * alpha) & 0xFF00));
							}
						}
					}
					for (int c = 0; c < palette.length; ++c) {
						palette[c] = RasterTables.applyGamma(palette[c], gamma);
					}
					// Only frames whose preceding deltaX is 0 are drawn, and the first frame
					// always is. Each drawn frame overwrites the whole array, so the last such
					// frame wins; the other frames are decoded but skipped.
					int prevDelta = frameIdx == 0 ? 0 : sg.deltaX[frameIdx - 1];
					if (prevDelta == 0) {
						if (size == sprite.width) {
							for (int c = 0; c < size * size; ++c) sg.pixels[c] = palette[pixels[c] & 0xFF];
							continue;
						}
						// A 64-wide sprite is doubled to 128 by repeating each pixel in both
						// directions, while 128 to 64 takes every second pixel of every second
						// row; any other pair of sizes throws.
						if (sprite.width == 64 && size == 128) {
							int out = 0;
							for (int y = 0; y < size; ++y) {
								for (int x = 0; x < size; ++x) {
									sg.pixels[out++] = palette[pixels[(x >> 1) + (y >> 1 << 6)] & 0xFF];
								}
							}
							continue;
						}
						if (sprite.width == 128 && size == 64) {
							int out = 0;
							for (int y = 0; y < size; ++y) {
								for (int x = 0; x < size; ++x) {
									sg.pixels[out++] = palette[pixels[(x << 1) + (y << 8)] & 0xFF];
								}
							}
							continue;
						}
						throw new RuntimeException();
					}
				}
				// count is the number of free cache slots, starting at defaultCount; each new
				// decode uses one slot until none remain.
				if (count == 0) {
					// Cache is full: unlink one cached group and drop its pixels.
					LinkNode sentinel = cache.sentinel;
					LinkNode evicted = sentinel.next;
					if (evicted == sentinel)
						evicted = null;
					else
						evicted.unlink();
					((SpriteGroup) evicted).pixels = null;
				} else --count;
				cache.addLast(sg);
				sg.dirty = true;
				return sg.pixels;
			}
			return null;
		}
	}
}
