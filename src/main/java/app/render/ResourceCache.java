/*
 * Packs strings into a bit stream and drives a block-based mixing buffer. writeString converts
 * each character to one byte, writes a length prefix, then appends each byte's variable-length
 * code from CacheFileNames.decoder. update, which is synchronized, works out how many 256-entry
 * blocks to produce and calls sweep for each. sweep scans the CacheNode tree under source through
 * eight priority buckets when credit runs out, then has source fill the block. release unregisters
 * this instance from DelayFadeTask.taskRegistry and drops buffer.
 */
package app.render;

public class ResourceCache {

	// Writes a length prefix, then bit-packs each character's code from the protocol tables.
	public static void writeString(BitReader reader, String s) {
		int k = s.length();
		byte[] bytes = new byte[k];
		for (int i = 0; i < k; i++) {
			char c = s.charAt(i);
			// Characters map to their Windows-1252 byte; anything outside that set, including char
			// 0, becomes '?' (63).
			if ((c > 0 && c < '\200') || (c >= '\240' && c <= '\377')) {
				bytes[i] = (byte) c;
			} else if (c == '\u20AC') {
				bytes[i] = -128;
			} else if (c == '\u201A') {
				bytes[i] = -126;
			} else if (c == '\u0192') {
				bytes[i] = -125;
			} else if (c == '\u201E') {
				bytes[i] = -124;
			} else if (c == '\u2026') {
				bytes[i] = -123;
			} else if (c == '\u2020') {
				bytes[i] = -122;
			} else if (c == '\u2021') {
				bytes[i] = -121;
			} else if (c == '\u02C6') {
				bytes[i] = -120;
			} else if (c == '\u2030') {
				bytes[i] = -119;
			} else if (c == '\u0160') {
				bytes[i] = -118;
			} else if (c == '\u2039') {
				bytes[i] = -117;
			} else if (c == '\u0152') {
				bytes[i] = -116;
			} else if (c == '\u017D') {
				bytes[i] = -114;
			} else if (c == '\u2018') {
				bytes[i] = -111;
			} else if (c == '\u2019') {
				bytes[i] = -110;
			} else if (c == '\u201C') {
				bytes[i] = -109;
			} else if (c == '\u201D') {
				bytes[i] = -108;
			} else if (c == '\u2022') {
				bytes[i] = -107;
			} else if (c == '\u2013') {
				bytes[i] = -106;
			} else if (c == '\u2014') {
				bytes[i] = -105;
			} else if (c == '\u02DC') {
				bytes[i] = -104;
			} else if (c == '\u2122') {
				bytes[i] = -103;
			} else if (c == '\u0161') {
				bytes[i] = -102;
			} else if (c == '\u203A') {
				bytes[i] = -101;
			} else if (c == '\u0153') {
				bytes[i] = -100;
			} else if (c == '\u017E') {
				bytes[i] = -98;
			} else if (c == '\u0178') {
				bytes[i] = -97;
			} else {
				bytes[i] = 63;
			}
		}
		// Lengths below 128 take one byte. Lengths up to 32767 are written as the value 32768 + k,
		// for example 33000 for 200, whose top bit is set. Longer strings throw.
		if (k >= 0 && k < 128) {
			reader.writeByte(k);
		} else if (k < 0 || k >= 32768) {
			throw new IllegalArgumentException();
		} else {
			reader.writeShortOrderA(32768 + k);
		}
		int bitPos = reader.position << 3;
		Huffman proto = CacheFileNames.decoder;
		byte[] dst = reader.buffer;
		int byteOff;
		int current = 0;
		for (int i = 0; i < k; i++) {
			// code holds its bits left-aligned and bitcount is their number; a zero length means
			// the byte has no code, so it throws with the byte value.
			int bcode = 0xff & bytes[i];
			int code = ((int[]) proto.codes)[bcode];
			int bitcount = ((byte[]) proto.lengths)[bcode];
			if (bitcount == 0) {
				throw new RuntimeException(app.ui.ViewHelper.appendInt(bcode, ""));
			}
			int byteOffset = bitPos >> 3;
			int remainder = 7 & bitPos;
			byteOff = byteOffset;
			// lastByte is the final byte the code touches; with remainder 5 and bitcount 6 the
			// code spans bits 5 to 10, so (5 + 6 - 1) >> 3 puts it 1 byte past byteOffset.
			int lastByte = byteOffset + ((remainder + bitcount - 1) >> 3);
			// -remainder >> 31 is -1 mid-byte and 0 at a byte boundary, so the partly filled byte
			// is kept or cleared. current ends holding the last byte written, which the next
			// character ORs into.
			current = current & (-remainder >> 31) | code >>> (24 + remainder);
			dst[byteOff] = (byte)current;
			if (byteOff < lastByte) {
				byteOff++;
				current = code >>> (16 + remainder);
				dst[byteOff] = (byte)current;
				if (byteOff < lastByte) {
					byteOff++;
					current = code >>> (8 + remainder);
					dst[byteOff] = (byte)current;
					if (byteOff < lastByte) {
						byteOff++;
						current = code >>> remainder;
						dst[byteOff] = (byte)current;
						if (byteOff < lastByte) {
							byteOff++;
							remainder -= 8;
							current = code << -remainder;
							dst[byteOff] = (byte)current;
						}
					}
				}
			}
			bitPos += bitcount;
		}
		// Rounds up to whole bytes; starting at position 1 (bit 8) with 13 code bits, (21 + 7) >>
		// 3 leaves position 3.
		bitPos += 7;
		reader.position = (bitPos >> 3) - reader.position + reader.position;
	}

	public void onResize(int size) {
	}

	public static int cycleCount = 0;
	public int[] buffer;
	public int capacity;
	public final CacheNode[] hotList = new CacheNode[8];
	/**
	 * Drops by 256 per block; the tree scan runs once credit reaches zero or below, and the scan
	 * then adds speed >> 4.
	 */
	public int credit = 0;
	public long lastTime = ObjectDef2.monotonicMillis();
	public long expireTime = 0L;
	public int peak = 0;
	public int budget = 0;
	public static int speed = 0;
	public int usage = 0;
	public SoundFilterChain source;
	public long nextReset = 0L;
	public boolean dirty = true;
	public int limit;
	public int extra;
	public static DataType clock;
	public final CacheNode[] tailList = new CacheNode[8];
	public static DownloadChunk loader;

	public void onTrim() {
	}

	public void onClear() {
	}

	public final void sweep(int[] mixBuffer) {
		CacheFileNames.clearSamples(Widget2.enabled ? 512 : 256,
				mixBuffer);
		this.credit -= 256;
		if (this.source != null && this.credit <= 0) {
			this.credit += speed >> 4;
			WidgetNode.clearVisited(this.source);
			CacheNode tailNode = this.source;
			CacheNode tail = this.tailList[7];
			if (tail == null) {
				this.hotList[7] = tailNode;
			} else {
				tail.next2 = tailNode;
			}
			this.tailList[7] = tailNode;
			// one bit per bucket that may still hold nodes to visit
			int pending = 255;
			tailNode.priority = 255;
			int sampleBudget = 0;
			int level = 7;
			outer:
			while (pending != 0) {
				// Levels 7 to 0 visit bucket level at depth 0, plus bucket level+4 at depth 1 for
				// levels 3 to 0. Negative levels revisit buckets with growing depth; -1 gives
				// bucket 3 at depth 1, and -5 gives bucket 3 at depth 2.
				int shift;
				int depth;
				if (level < 0) {
					shift = level & 3;
					depth = -(level >> 2);
				} else {
					shift = level;
					depth = 0;
				}
				// 286331153 is 0x11111111, so the mask picks every fourth bit from shift upward,
				// and depth rises by one per step.
				for (int mask = pending >>> shift & 286331153; mask != 0; mask >>>= 4) {
					if ((mask & 1) != 0) {
						int bit = 1 << shift;
						pending &= ~bit;
						CacheNode node = this.hotList[shift];
						CacheNode prev = null;
						while (node != null) {
							SampleBuffer nodeBuf = node.owner;
							// A node whose owner already carries more load than depth stays
							// queued, and its bucket stays pending for a deeper pass.
							if (nodeBuf != null && nodeBuf.load > depth) {
								pending |= bit;
								prev = node;
								node = node.next2;
								continue;
							}
							node.linked = true;
							int samples = node.getCost();
							sampleBudget += samples;
							if (nodeBuf != null) {
								nodeBuf.load += samples;
							}
							if (sampleBudget >= 32) {
								break outer;
							}
							CacheNode child = node.firstChild();
							if (child != null) {
								int priority = node.priority;
								while (child != null) {
									// Priority 255 with weight 255 gives 65025, so the child gets
									// priority 254 in bucket 7; priority 128 gives 32640, so
									// priority 127 in bucket 3. Further children come from
									// node.nextSibling().
									int weight = priority * child.getWeight();
									int childPriority = weight >> 8;
									int bucket = weight >> 13;
									CacheNode tail1 = this.tailList[bucket];
									if (tail1 == null) {
										this.hotList[bucket] = child;
									} else {
										tail1.next2 = child;
									}
									this.tailList[bucket] = child;
									child.priority = childPriority;
									child = node.nextSibling();
								}
							}
							CacheNode nextNode = node.next2;
							node.next2 = null;
							if (prev == null) {
								this.hotList[shift] = nextNode;
							} else {
								prev.next2 = nextNode;
							}
							if (nextNode == null) {
								this.tailList[shift] = prev;
							}
							node = nextNode;
						}
					}
					shift += 4;
					depth++;
				}
				level--;
			}
			// Empties every bucket and clears all next2 links, so no node stays chained into the
			// next sweep.
			for (int slot = 0; slot < 8; slot++) {
				CacheNode t = this.hotList[slot];
				this.tailList[slot] = null;
				this.hotList[slot] = null;
				while (t != null) {
					CacheNode nextNode = t.next2;
					t.next2 = null;
					t = nextNode;
				}
			}
		}
		if (this.credit < 0) {
			this.credit = 0;
		}
		if (this.source != null) {
			this.source.fill(mixBuffer, 0, 256);
		}
		this.lastTime = ObjectDef2.monotonicMillis();
	}

	public final synchronized void update() {
		if (this.buffer != null) {
			long elapsedTime = ObjectDef2.monotonicMillis();
			try {
				if (0L != this.expireTime) {
					if (elapsedTime < this.expireTime) {
						return;
					}
					this.onResize(this.capacity);
					this.expireTime = 0L;
					this.dirty = true;
				}
				int maxTarget = 16128;
				int written = this.getCapacity();
				int target = this.usage - written;
				if (target > this.peak) {
					this.peak = target;
				}
				// The target block count is limit + extra, capped at 16128 so that it plus one 256
				// block stays within 16384.
				target = this.limit + this.extra;
				if (target + 256 > 16384) {
					target = maxTarget;
				}
				// Growing capacity by 1024, to at most 16384, resets written to 0. If capacity is
				// still short, target and extra shrink so limit + extra equals capacity - 256.
				if (target + 256 > this.capacity) {
					this.capacity += 1024;
					if (this.capacity > 16384) {
						this.capacity = 16384;
					}
					this.onTrim();
					this.onResize(this.capacity);
					this.dirty = true;
					if (target + 256 > this.capacity) {
						target = this.capacity - 256;
						this.extra = target - this.limit;
					}
					written = 0;
				}
				for (/**/; written < target; written += 256) {
					this.sweep(this.buffer);
					this.onTick();
				}
				// Every 2 seconds, unless the buffer just changed, extra becomes min(budget, peak)
				// and budget becomes peak; with both at zero it trims and pauses for 2 seconds via
				// expireTime.
				if (elapsedTime > this.nextReset) {
					if (this.dirty) {
						this.dirty = false;
					} else {
						if (this.peak == 0 && this.budget == 0) {
							this.onTrim();
							this.expireTime = elapsedTime + 2000L;
							return;
						}
						this.extra = Math.min(this.budget, this.peak);
						this.budget = this.peak;
					}
					this.peak = 0;
					this.nextReset = elapsedTime + 2000L;
				}
				this.usage = written;
			}
			catch (Exception exception) {
				this.onTrim();
				this.expireTime = elapsedTime + 2000L;
			}
			try {
				// Lag beyond 500000 ms is dropped. Beyond 5000 ms the source advances 256 steps
				// per loop, each worth 256000 / speed ms, so 16 ms at speed 16000. A speed of 0
				// throws, and the catch resets lastTime.
				if (elapsedTime > 500000L + this.lastTime) {
					elapsedTime = this.lastTime;
				}
				while (elapsedTime > 5000L + this.lastTime) {
					this.credit -= 256;
					if (this.credit < 0) {
						this.credit = 0;
					}
					if (this.source != null) {
						this.source.advance(256);
					}
					this.lastTime += 256000 / speed;
				}
			}
			catch (Exception exception) {
				this.lastTime = elapsedTime;
			}
		}
	}

	public int getCapacity() {
		return this.capacity;
	}

	public final synchronized void release() {
		if (DelayFadeTask.taskRegistry != null) {
			boolean releaseQueue = true;
			for (int slot = 0; slot < 2; slot++) {
				if (this == DelayFadeTask.taskRegistry.slots[slot]) {
					DelayFadeTask.taskRegistry.slots[slot] = null;
				}
				if (DelayFadeTask.taskRegistry.slots[slot] != null) {
					releaseQueue = false;
				}
			}
			if (releaseQueue) {
				CacheFiles.executor.shutdownNow();
				CacheFiles.executor = null;
				DelayFadeTask.taskRegistry = null;
			}
		}
		this.onTrim();
		this.buffer = null;
	}

	public void onTick() {
	}
}
