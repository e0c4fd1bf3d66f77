/*
 * Holds static script-opcode handlers, record loaders and a Callable whose job is picked by the
 * constructor used. applyProperty and runSystemCall pop arguments from the shared script stacks
 * (ints in RegionLoader.spriteIds at ScriptState.stackPointer, strings in RegionLoader.labels at
 * CursorHelper.frameIndex) and push results back; each returns 1 when it handled the opcode and 2
 * when it did not. loadTypeRecord and invokeHandler decode records through caches before use.
 * call() does one of three jobs: it parses animation curve bindings and splits them across the
 * executor, searches for a proof-of-work nonce, or drains a synthesizer's pending notes.
 */
package app.render;

import android.content.Context;
import android.content.IntentFilter;
import android.os.BatteryManager;

import app.model.ModelSource;
import app.ui.ViewHelper;
import app.util.StringHelper;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.PriorityQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

public final class WorkerTask2 implements Callable {

	public static byte[][][] byteTables;
	public static int sharedCount;
	public static int sharedFlags;
	// Cinematic camera: the y written beside ClientHelper.loadCounter (x) and the smoothing speed.
	public static int slotCounter;
	public static int nextId;

	/**
	 * Selects the branch taken in call(): 0 parses curve bindings, 1 solves the nonce challenge,
	 * and any other value drains synthesizer notes.
	 */
	public final int kind;
	/**
	 * The object call() works on, cast according to kind: an AsyncModelLoader, a DataType or a
	 * Synthesizer.
	 */
	public final Object target;
	/**
	 * Per-kind input: the PacketBuffer to parse or answer, or the AtomicBoolean stop flag for the
	 * note-draining job.
	 */
	public final Object arg;

	public WorkerTask2(AsyncModelLoader target, PacketBuffer arg, int unused) {
		kind = 0;
		this.target = target;
		this.arg = arg;
	}

	public WorkerTask2(Synthesizer target, AtomicBoolean arg) {
		kind = 2;
		this.target = target;
		this.arg = arg;
	}

	/**
	 * Takes its arguments in the reverse order of the loader constructor; call() reads only arg
	 * for this kind.
	 */
	public WorkerTask2(PacketBuffer arg, DataType target) {
		kind = 1;
		this.arg = arg;
		this.target = target;
	}

	/**
	 * Stores a script handler (an argument array) on a sprite slot chosen by op. When op is 2000
	 * or more, 1000 is subtracted and the target component id is popped first; otherwise
	 * useDefault picks the primary or secondary font.
	 */
	public static int applyProperty(int op, boolean useDefault) {
		SpriteFrame sprite;
		if (op >= 2000) {
			op -= 1000;
			int spriteId = RegionLoader.spriteIds[--ScriptState.stackPointer];
			sprite = World.interfaceLoader.getComponentById(spriteId);
		} else if (useDefault) {
			sprite = RegionLoader.primaryFont;
		} else {
			sprite = RegionLoader.secondaryFont;
		}
		// The popped string is a type signature: one character per argument, where 's' marks a
		// string and anything else an int.
		String sentence = RegionLoader.labels[--CursorHelper.frameIndex];
		int subLength = sentence.length();
		int[] subIndices = null;
		// A trailing 'Y' means an int list precedes the arguments: its length is popped, then that
		// many ints are popped into subIndices from the end backward, so they keep their push
		// order.
		if (subLength > 0 && sentence.charAt(sentence.length() - 1) == 'Y') {
			subLength = RegionLoader.spriteIds[--ScriptState.stackPointer];
			if (subLength > 0) {
				subIndices = new int[subLength];
				while (subLength-- > 0) {
					subIndices[subLength] = RegionLoader.spriteIds[--ScriptState.stackPointer];
				}
			}
			sentence = ViewHelper.trimSuffix(1, 0, sentence);
		}
		// The length is read after trimSuffix, so the loop below covers only the signature
		// characters left by that call.
		int count = sentence.length();
		int size = count + 1;
		Object[] extra = new Object[size];
		// Pops from the last signature character to the first, filling extra[1..count] in
		// signature order. For signature "is": a string is popped into extra[2], then an int into
		// extra[1].
		for (int i = count; i >= 1; i--) {
			if (sentence.charAt(i - 1) == 's') {
				extra[i] = RegionLoader.labels[--CursorHelper.frameIndex];
			} else {
				extra[i] = new Integer(RegionLoader.spriteIds[--ScriptState.stackPointer]);
			}
		}
		// The bottom value fills slot 0; -1 clears the handler by storing null instead of an
		// array.
		int firstVal = RegionLoader.spriteIds[--ScriptState.stackPointer];
		if (firstVal != -1) {
			extra[0] = new Integer(firstVal);
		} else {
			extra = null;
		}
		// Each op writes one cache field. 1407, 1414 and 1415 also store the 'Y' list, which stays
		// null when no list was given.
		if (op == 1400) {
			sprite.maskCache = extra;
		} else if (op == 1401) {
			sprite.animCache = extra;
		} else if (op == 1402) {
			sprite.tileCache = extra;
		} else if (op == 1403) {
			sprite.effectCache = extra;
		} else if (op == 1404) {
			sprite.pathCache = extra;
		} else if (op == 1405) {
			sprite.clipCache = extra;
		} else if (op == 1406) {
			sprite.alphaCache = extra;
		} else if (op == 1407) {
			sprite.shadowCache = extra;
			sprite.regionOffsets = subIndices;
		} else if (op == 1408) {
			sprite.tintCache = extra;
		} else if (op == 1409) {
			sprite.edgeCache = extra;
		} else if (op == 1410) {
			sprite.glyphCache = extra;
		} else if (op == 1411) {
			sprite.frameCache = extra;
		} else if (op == 1412) {
			sprite.shapeCache = extra;
		} else if (op == 1414) {
			sprite.regionCache = extra;
			sprite.regionWidths = subIndices;
		} else if (op == 1415) {
			sprite.regionImages = extra;
			sprite.regionHeights = subIndices;
		} else if (op == 1416) {
			sprite.layerCache = extra;
		} else if (op == 1417) {
			sprite.highlightCache = extra;
		} else if (op == 1418) {
			sprite.strokeCache = extra;
		} else if (op == 1419) {
			sprite.fillCache = extra;
		} else if (op == 1420) {
			sprite.borderCache = extra;
		} else if (op == 1421) {
			sprite.bevelCache = extra;
		} else if (op == 1422) {
			sprite.sharpenCache = extra;
		} else if (op == 1423) {
			sprite.outlineCache = extra;
		} else if (op == 1424) {
			sprite.dropCache = extra;
		} else if (op == 1425) {
			sprite.rotateCache = extra;
		} else if (op == 1426) {
			sprite.flipCache = extra;
		} else if (op == 1427) {
			sprite.scaleCache = extra;
		} else if (op == 1428) {
			sprite.glowCache = extra;
		} else if (op == 1429) {
			sprite.blurCache = extra;
		} else if (op == 1430) {
			sprite.gradientCache = extra;
		} else if (op == 1431) {
			sprite.textureCache = extra;
		} else if (op == 1434) {
			sprite.skewCache = extra;
		} else if (op == 1435) {
			sprite.overlayCache = extra;
		} else if (op >= 1436 && op <= 1439) {
			CacheInitializer init = sprite.binding;
			if (init != null) {
				if (op == 1436) {
					init.slotsA = extra;
				} else if (op == 1437) {
					init.slotsB = extra;
				} else if (op == 1438) {
					init.slotsC = extra;
				} else if (op == 1439) {
					init.slotsD = extra;
				}
			}
		} else {
			return 2;
		}
		sprite.wasReady = true;
		return 1;
	}

	/**
	 * Returns the record for index from blockCache, or decodes it from file group 3 and caches it.
	 * The defaults are tileSize -1, five -1 indices and dirty false.
	 */
	public static TileData loadTypeRecord(int index) {
		long key = index;
		TileData tile = (TileData) TileData.blockCache.get(key);
		if (tile != null) {
			return tile;
		}
		byte[] data = TileData.pixelCache.getFileDecoded(3, index, null);
		tile = new TileData();
		tile.tileSize = -1;
		tile.indices = new int[]{-1, -1, -1, -1, -1};
		tile.dirty = false;
		// A missing file still yields a cached record with only the defaults.
		if (data != null) {
			PacketBuffer stream = new PacketBuffer(data);
			// The stream is a list of opcodes, each followed by its fields, and ends with a 0
			// opcode.
			while (true) {
				int opcode = stream.readUnsignedByte();
				if (opcode == 0) {
					break;
				}
				if (opcode == 1) {
					tile.tileSize = stream.readUnsignedByte();
				} else if (opcode == 2) {
					int count = stream.readUnsignedByte();
					tile.offsets = new int[count];
					for (int i = 0; i < count; i++) {
						tile.offsets[i] = stream.readUnsignedShort();
					}
				} else if (opcode == 3) {
					tile.dirty = true;
				} else if (opcode == 40) {
					// Opcodes 40 and 41 each read a count followed by count pairs of unsigned
					// shorts, which are split across two parallel arrays.
					int count = stream.readUnsignedByte();
					tile.lumaBlock = new short[count];
					tile.chromaBlockU = new short[count];
					for (int i = 0; i < count; i++) {
						tile.lumaBlock[i] = (short) stream.readUnsignedShort();
						tile.chromaBlockU[i] = (short) stream.readUnsignedShort();
					}
				} else if (opcode == 41) {
					int count = stream.readUnsignedByte();
					tile.chromaBlockV = new short[count];
					tile.alphaBlock = new short[count];
					for (int i = 0; i < count; i++) {
						tile.chromaBlockV[i] = (short) stream.readUnsignedShort();
						tile.alphaBlock[i] = (short) stream.readUnsignedShort();
					}
				} else if (opcode >= 60 && opcode < 70) {
					opcode -= 60;
					int tile2 = stream.readUnsignedShort();
					tile.indices[opcode] = tile2;
				}
			}
		}
		// The record is stored under the same index key that the lookup above uses.
		TileData.blockCache.put(tile, key);
		return tile;
	}

	/**
	 * Runs script opcodes 6500 to 6527 against the overlay list and the platform. Lookups push an
	 * entry as state, flags, label, offset, count and text, or push -1, 0, "", 0, 0, "" when none
	 * is found.
	 */
	public static int runSystemCall(int op) {
		ScriptCommands cmd = null;
		if (op == 6500) {
			RegionLoader.spriteIds[ScriptState.stackPointer++] = CacheFiles.loadWorldList() ? 1 : 0;
		} else {
			// 6501 resets the cursor tempB to 0 and returns the first entry when tempA is
			// positive, so scripts must call it before stepping with 6502.
			if (op == 6501) {
				Attribute defaults = Attribute.defaultValue;
				ScriptCommands.tempB = 0;
				if (ScriptCommands.tempA > 0) {
					cmd = SceneHelper.overlays[ScriptCommands.tempB++];
				}
				if (cmd != null) {
					RegionLoader.spriteIds[ScriptState.stackPointer++] = cmd.state;
					RegionLoader.spriteIds[ScriptState.stackPointer++] = cmd.flags;
					RegionLoader.labels[CursorHelper.frameIndex++] = cmd.label;
					RegionLoader.spriteIds[ScriptState.stackPointer++] = cmd.offset;
					RegionLoader.spriteIds[ScriptState.stackPointer++] = cmd.count;
					RegionLoader.labels[CursorHelper.frameIndex++] = cmd.text;
				} else {
					RegionLoader.spriteIds[ScriptState.stackPointer++] = -1;
					RegionLoader.spriteIds[ScriptState.stackPointer++] = 0;
					RegionLoader.labels[CursorHelper.frameIndex++] = "";
					RegionLoader.spriteIds[ScriptState.stackPointer++] = 0;
					RegionLoader.spriteIds[ScriptState.stackPointer++] = 0;
					RegionLoader.labels[CursorHelper.frameIndex++] = "";
				}
			} else if (op == 6502) {
				// Advances the cursor while it is below tempA; past the end it pushes the empty
				// entry.
				cmd = ScriptCommands.tempB < ScriptCommands.tempA ? SceneHelper.overlays[ScriptCommands.tempB++] : null;
				if (cmd != null) {
					RegionLoader.spriteIds[ScriptState.stackPointer++] = cmd.state;
					RegionLoader.spriteIds[ScriptState.stackPointer++] = cmd.flags;
					RegionLoader.labels[CursorHelper.frameIndex++] = cmd.label;
					RegionLoader.spriteIds[ScriptState.stackPointer++] = cmd.offset;
					RegionLoader.spriteIds[ScriptState.stackPointer++] = cmd.count;
					RegionLoader.labels[CursorHelper.frameIndex++] = cmd.text;
				} else {
					RegionLoader.spriteIds[ScriptState.stackPointer++] = -1;
					RegionLoader.spriteIds[ScriptState.stackPointer++] = 0;
					RegionLoader.labels[CursorHelper.frameIndex++] = "";
					RegionLoader.spriteIds[ScriptState.stackPointer++] = 0;
					RegionLoader.spriteIds[ScriptState.stackPointer++] = 0;
					RegionLoader.labels[CursorHelper.frameIndex++] = "";
				}
			} else if (op == 6506) {
				// A linear search over the first tempA overlays for the first entry whose state
				// equals the popped value.
				int encodedState = RegionLoader.spriteIds[--ScriptState.stackPointer];
				cmd = null;
				for (int i = 0; i < ScriptCommands.tempA; i++) {
					ScriptCommands command2 = SceneHelper.overlays[i];
					if (encodedState == command2.state) {
						cmd = command2;
						break;
					}
				}
				if (cmd != null) {
					RegionLoader.spriteIds[ScriptState.stackPointer++] = cmd.state;
					RegionLoader.spriteIds[ScriptState.stackPointer++] = cmd.flags;
					RegionLoader.labels[CursorHelper.frameIndex++] = cmd.label;
					RegionLoader.spriteIds[ScriptState.stackPointer++] = cmd.offset;
					RegionLoader.spriteIds[ScriptState.stackPointer++] = cmd.count;
					RegionLoader.labels[CursorHelper.frameIndex++] = cmd.text;
				} else {
					RegionLoader.spriteIds[ScriptState.stackPointer++] = -1;
					RegionLoader.spriteIds[ScriptState.stackPointer++] = 0;
					RegionLoader.labels[CursorHelper.frameIndex++] = "";
					RegionLoader.spriteIds[ScriptState.stackPointer++] = 0;
					RegionLoader.spriteIds[ScriptState.stackPointer++] = 0;
					RegionLoader.labels[CursorHelper.frameIndex++] = "";
				}
			} else if (op == 6507) {
				// Pops two (attribute, reverse) pairs at once; the first pair is the deeper one on
				// the stack. A reverse value counts as true only when it equals 1.
				ScriptState.stackPointer -= 4;
				int attr1 = RegionLoader.spriteIds[ScriptState.stackPointer];
				boolean reverse1 = RegionLoader.spriteIds[ScriptState.stackPointer + 1] == 1;
				int attr2 = RegionLoader.spriteIds[ScriptState.stackPointer + 2];
				boolean reverse2 = RegionLoader.spriteIds[ScriptState.stackPointer + 3] == 1;
				ScriptCommands[] arr = SceneHelper.overlays;
				if (arr != null) {
					// Sorts the whole overlays array, not just the first tempA entries.
					SortMode.quickSort(0, arr.length - 1, attr1, reverse1, attr2, reverse2);
				}
			} else if (op == 6511) {
				int slot = RegionLoader.spriteIds[--ScriptState.stackPointer];
				// The index is checked against tempA; any index outside 0..tempA-1 pushes the
				// empty entry.
				if (slot >= 0 && slot < ScriptCommands.tempA) {
					cmd = SceneHelper.overlays[slot];
					RegionLoader.spriteIds[ScriptState.stackPointer++] = cmd.state;
					RegionLoader.spriteIds[ScriptState.stackPointer++] = cmd.flags;
					RegionLoader.labels[CursorHelper.frameIndex++] = cmd.label;
					RegionLoader.spriteIds[ScriptState.stackPointer++] = cmd.offset;
					RegionLoader.spriteIds[ScriptState.stackPointer++] = cmd.count;
					RegionLoader.labels[CursorHelper.frameIndex++] = cmd.text;
				} else {
					RegionLoader.spriteIds[ScriptState.stackPointer++] = -1;
					RegionLoader.spriteIds[ScriptState.stackPointer++] = 0;
					RegionLoader.labels[CursorHelper.frameIndex++] = "";
					RegionLoader.spriteIds[ScriptState.stackPointer++] = 0;
					RegionLoader.spriteIds[ScriptState.stackPointer++] = 0;
					RegionLoader.labels[CursorHelper.frameIndex++] = "";
				}
			} else if (op == 6512) {
				// Only the value 1 enables the flag; every other value disables it.
				if (RegionLoader.spriteIds[--ScriptState.stackPointer] == 1) {
					GameClient.featureFlag = true;
				} else {
					GameClient.featureFlag = false;
				}
			} else if (op == 6513) {
				// Ops 6513 to 6516 share one shape: they pop a definition id and a param id and
				// look the param up in a different definition table. String params (letter 's')
				// push the definition's text or the spec's label, and others push an int through
				// getParamOrDefault with spec.value as the fallback.
				ScriptState.stackPointer -= 2;
				int secondaryValue = RegionLoader.spriteIds[ScriptState.stackPointer];
				int paramId = RegionLoader.spriteIds[ScriptState.stackPointer + 1];
				WorldSelectScreen spec = FrameSetLoader.loadCharacter(paramId);
				boolean spawnString = spec.letter == 's';
				if (spawnString) {
					// The string slot is reserved before the lookup and filled at the end, so
					// exactly one string is pushed even when the table or node is absent.
					int slot = CursorHelper.frameIndex++;
					ObjectDefinition definition = Mode.loadDefinition(secondaryValue);
					String text = spec.label;
					NodeHashTable params = definition.baseColors;
					if (params != null) {
						TextValue node = (TextValue) params.findNode(paramId);
						if (node != null) {
							text = node.text;
						}
					}
					RegionLoader.labels[slot] = text;
				} else {
					RegionLoader.spriteIds[ScriptState.stackPointer++] = Actor
							.getParamOrDefault(Mode.loadDefinition(secondaryValue).baseColors, paramId, spec.value);
				}
			} else if (op == 6514) {
				ScriptState.stackPointer -= 2;
				int secondaryValue = RegionLoader.spriteIds[ScriptState.stackPointer];
				int paramId = RegionLoader.spriteIds[ScriptState.stackPointer + 1];
				WorldSelectScreen spec = FrameSetLoader.loadCharacter(paramId);
				boolean spawnString = spec.letter == 's';
				if (spawnString) {
					int slot = CursorHelper.frameIndex++;
					ObjectDefinition definition = MapZone2.loadDefinition(secondaryValue);
					String text = spec.label;
					NodeHashTable params = definition.skeleton;
					if (params != null) {
						TextValue node = (TextValue) params.findNode(paramId);
						if (node != null) {
							text = node.text;
						}
					}
					RegionLoader.labels[slot] = text;
				} else {
					RegionLoader.spriteIds[ScriptState.stackPointer++] = Actor
							.getParamOrDefault(MapZone2.loadDefinition(secondaryValue).skeleton, paramId, spec.value);
				}
			} else if (op == 6515) {
				ScriptState.stackPointer -= 2;
				int secondaryValue = RegionLoader.spriteIds[ScriptState.stackPointer];
				int paramId = RegionLoader.spriteIds[ScriptState.stackPointer + 1];
				WorldSelectScreen spec = FrameSetLoader.loadCharacter(paramId);
				boolean spawnString = spec.letter == 's';
				if (spawnString) {
					int slot = CursorHelper.frameIndex++;
					EntityDef definition = LocLoader.loadLocType(secondaryValue);
					String text = spec.label;
					NodeHashTable params = definition.animation;
					if (params != null) {
						TextValue node = (TextValue) params.findNode(paramId);
						if (node != null) {
							text = node.text;
						}
					}
					RegionLoader.labels[slot] = text;
				} else {
					RegionLoader.spriteIds[ScriptState.stackPointer++] = Actor
							.getParamOrDefault(LocLoader.loadLocType(secondaryValue).animation, paramId, spec.value);
				}
			} else if (op == 6516) {
				ScriptState.stackPointer -= 2;
				int secondaryValue = RegionLoader.spriteIds[ScriptState.stackPointer];
				int paramId = RegionLoader.spriteIds[ScriptState.stackPointer + 1];
				WorldSelectScreen spec = FrameSetLoader.loadCharacter(paramId);
				boolean spawnString = spec.letter == 's';
				if (spawnString) {
					int slot = CursorHelper.frameIndex++;
					SpriteCache definition = NodeTable.loadDefinition(secondaryValue);
					String text = spec.label;
					NodeHashTable params = definition.config;
					if (params != null) {
						TextValue node = (TextValue) params.findNode(paramId);
						if (node != null) {
							text = node.text;
						}
					}
					RegionLoader.labels[slot] = text;
				} else {
					RegionLoader.spriteIds[ScriptState.stackPointer++] = Actor
							.getParamOrDefault(NodeTable.loadDefinition(secondaryValue).config, paramId, spec.value);
				}
			} else if (op == 6518) {
				// Ops 6518 and 6519 push the constants 1 and 2; the state they read does not
				// affect the result.
				int currentState = GameClient.state;
				RegionLoader.spriteIds[ScriptState.stackPointer++] = 1;
			} else if (op == 6519) {
				int currentState = GameClient.state;
				RegionLoader.spriteIds[ScriptState.stackPointer++] = 2;
			} else if (op == 6520) {
				GlyphRun.sharedSlot.activity.hideKeyboard();
			} else if (op == 6521) {
				GlyphRun.sharedSlot.activity.showKeyboard();
			} else if (op == 6522) {
				// Ops 6522 and 6523 hide the keyboard and discard one string and one int argument
				// from the stacks.
				GlyphRun.sharedSlot.activity.hideKeyboard();
				--CursorHelper.frameIndex;
				--ScriptState.stackPointer;
			} else if (op == 6523) {
				GlyphRun.sharedSlot.activity.hideKeyboard();
				--CursorHelper.frameIndex;
				--ScriptState.stackPointer;
			} else if (op == 6524) {
				// Pushes BatteryManager integer property 4 from the activity's battery service.
				RegionLoader.spriteIds[ScriptState.stackPointer++] = ((BatteryManager) GlyphRun.sharedSlot.activity.getSystemService("batterymanager"))
						.getIntProperty(4);
			} else if (op == 6525) {
				Context context = GlyphRun.sharedSlot.activity;
				// Reads the sticky battery-changed broadcast and pushes 1 when any of the low
				// three bits of its "plugged" extra is set.
				RegionLoader.spriteIds[ScriptState.stackPointer++] = (context.registerReceiver(null,
						new IntentFilter("android.intent.action.BATTERY_CHANGED")).getIntExtra("plugged", 0) & 7) != 0 ? 1 : 0;
			} else if (op == 6526) {
				RegionLoader.spriteIds[ScriptState.stackPointer++] = 1;
			} else if (op == 6527) {
				RegionLoader.spriteIds[ScriptState.stackPointer++] = GameClient.frameTime;
			} else {
				return 2;
			}

		}
		return 1;
	}

	/**
	 * Finds the script sprite for a menu entry and runs it at (x, y); when nothing is found,
	 * nothing runs.
	 */
	public static void invokeHandler(MenuEntry entry, int x, int y) {
		Object[] data = entry.params;
		SpriteSet sprite;
		// Priorities 10 to 17 resolve by definition, and as a side effect the first param is
		// stored in Kind.decoder.
		if (entry.priority == 10 || entry.priority == 11 || entry.priority == 12 || entry.priority == 13 || entry.priority == 14 || entry.priority == 15 || entry.priority == 16 || entry.priority == 17) {
			ObjectDef def = ScriptOps2.getOrCreateDef((Kind.decoder = (SceneKey) data[0]).elementId);
			int offset = entry.priority;
			int defId = def.id;
			int category = def.category;
			String phaseLabel = LoadPhase.label;
			// Three keys are tried in order: definition-specific, category-wide, then a global
			// default. With defId 5, category 2 and priority 12, the keys are 1292, (-5 << 8) + 12
			// = -1268, then -500.
			sprite = RegionKey.getCachedTile((defId << 8) + offset);
			if (sprite == null) {
				sprite = RegionKey.getCachedTile((-3 - category << 8) + offset);
				if (sprite == null) {
					sprite = RegionKey.getCachedTile(offset - 512);
				}
			}
		} else {
			// Other priorities treat the first param as a script id. On a cache miss the script is
			// decoded from file 0 of that group and cached only when the file exists.
			int idx = (Integer) data[0];
			long uid = (long) idx;
			sprite = (SpriteSet) SpriteSet.cache.get(uid);
			if (sprite == null) {
				byte[] f = Protocol.source.getFileDecoded(idx, 0, null);
				if (f != null) {
					sprite = ChatState.parse(f);
					SpriteSet.cache.put(sprite, uid);
				}
			}
		}
		if (sprite != null) {
			Widget2.executeScript(entry, sprite, x, y);
		}
	}

	@Override
	public final Object call() {
		switch (kind) {
			case 0: {
				AsyncModelLoader loader = (AsyncModelLoader) target;
				PacketBuffer buffer = (PacketBuffer) arg;
				// The first two unsigned shorts are read and discarded so the reader reaches the
				// version byte.
				buffer.readUnsignedShort();
				buffer.readUnsignedShort();
				loader.version = buffer.readUnsignedByte();
				int bindingCount = buffer.readUnsignedShort();
				Skeleton modelSet = loader.spriteIndex;
				// Secondary rows are sized by the model count and primary rows by groupCount; a
				// binding's slot must be a valid row index in the table it selects.
				loader.secondaryGrid = new PlayerPreferences[((Skeleton2[]) modelSet.extra.models).length][];
				loader.primaryGrid = new PlayerPreferences[modelSet.groupCount][];
				TaskCallable[] bindings = new TaskCallable[bindingCount];
				for (int i = 0; i < bindingCount; i++) {
					int targetId = buffer.readUnsignedByte();
					Attribute defaults = Attribute.defaultValue;
					// Unknown target, kind and mode codes fall back to the first constant of each
					// list (SLOT_0, KIND_0, byName).
					SpriteLayer curveTarget = (SpriteLayer) TlsSocket.findByCode(new SpriteLayer[]{SpriteLayer.SLOT_0,
							SpriteLayer.SLOT_1, SpriteLayer.SLOT_2, SpriteLayer.SLOT_3, SpriteLayer.SLOT_4,
							SpriteLayer.SLOT_5}, targetId);
					if (curveTarget == null) {
						curveTarget = SpriteLayer.SLOT_0;
					}
					int slot = buffer.readShortSigned();
					int kindId = buffer.readUnsignedByte();
					Kind curveKind = (Kind) TlsSocket.findByCode(new Kind[]{Kind.KIND_0, Kind.KIND_1, Kind.KIND_2, Kind.KIND_3,
							Kind.KIND_4, Kind.KIND_5, Kind.KIND_6, Kind.KIND_7, Kind.KIND_8, Kind.KIND_9, Kind.KIND_10,
							Kind.KIND_11, Kind.KIND_12, Kind.KIND_13, Kind.KIND_14, Kind.KIND_15,
							Kind.KIND_16}, kindId);
					if (curveKind == null) {
						curveKind = Kind.KIND_0;
					}
					PlayerPreferences curve = new PlayerPreferences();
					curve.enabled = true;
					curve.index = 0;
					// Per binding, the fields read after the kind are: keyframe count,
					// interpolation id, start mode, end mode and a looping byte, then one int and
					// five floats for each keyframe.
					int keyframeCount = buffer.readUnsignedShort();
					int interpolationId = buffer.readUnsignedByte();
					int mode = ClientDefaults.mode;
					Interpolation interpolation = (Interpolation) TlsSocket.findByCode(new Interpolation[]{Interpolation.field1617,
							Interpolation.field1608, Interpolation.field1618, Interpolation.field1610,
							Interpolation.field1611, Interpolation.field1613, Interpolation.field1607,
							Interpolation.field1614, Interpolation.field1615}, interpolationId);
					int startModeId = buffer.readUnsignedByte();
					BigInteger modulus = CryptoKeys.modulus;
					SortMode startMode = (SortMode) TlsSocket.findByCode(new SortMode[]{SortMode.byName, SortMode.byLevel,
							SortMode.byCombat, SortMode.byTotal, SortMode.byNone}, startModeId);
					if (startMode == null) {
						startMode = SortMode.byName;
					}
					curve.startMode = startMode;
					int endModeId = buffer.readUnsignedByte();
					SortMode endMode = (SortMode) TlsSocket.findByCode(new SortMode[]{SortMode.byName, SortMode.byLevel,
							SortMode.byCombat, SortMode.byTotal, SortMode.byNone}, endModeId);
					if (endMode == null) {
						endMode = SortMode.byName;
					}
					curve.endMode = endMode;
					curve.looping = buffer.readUnsignedByte() != 0;
					curve.sections = new PathNode[keyframeCount];
					PathNode previous = null;
					for (int k = 0; k < keyframeCount; k++) {
						PathNode keyframe = new PathNode();
						keyframe.y = Float.MAX_VALUE;
						keyframe.vx = Float.MAX_VALUE;
						keyframe.vy = Float.MAX_VALUE;
						keyframe.heading = Float.MAX_VALUE;
						keyframe.kind = buffer.readInt();
						keyframe.x = buffer.readFloat();
						keyframe.y = buffer.readFloat();
						keyframe.vx = buffer.readFloat();
						keyframe.vy = buffer.readFloat();
						keyframe.heading = buffer.readFloat();
						curve.sections[k] = keyframe;
						// Links each keyframe to the one after it, so the chain matches the order
						// of the sections array.
						if (previous != null) {
							previous.next = keyframe;
						}
						previous = keyframe;
					}
					bindings[i] = new TaskCallable(loader, curve, curveTarget, curveKind, slot);
					PlayerPreferences[][] table;
					// SLOT_1 bindings fill the secondary table and all others the primary one. A
					// row is created once per slot, with a length taken from the target's
					// priority.
					if (curveTarget == SpriteLayer.SLOT_1) {
						table = loader.secondaryGrid;
					} else {
						table = loader.primaryGrid;
					}
					if (table[slot] == null) {
						table[slot] = new PlayerPreferences[curveTarget.priority];
					}
					if (curveTarget == SpriteLayer.SLOT_4) {
						loader.loaded = true;
					}
				}
				// Split the bindings as evenly as possible across the worker threads.
				int workerCount = ThreadConfig.workerCount;
				// Earlier workers take one extra binding while the remainder lasts. With 10
				// bindings and 4 workers the ranges are [0,3), [3,6), [6,8), [8,10); with 2
				// bindings, only two tasks are submitted before an empty range stops the loop.
				int perWorker = bindingCount / workerCount;
				int remainder = bindingCount % workerCount;
				int worker = 0;
				int start = 0;
				while (worker < ThreadConfig.workerCount) {
					int end = start + perWorker;
					if (remainder > 0) {
						end++;
						remainder--;
					}
					if (end == start) {
						break;
					}
					// The futures collect in loader.pending so the loader can track the submitted
					// tasks.
					loader.pending.add(AsyncModelLoader.executor.submit(new CurveBindTask(start, end, bindings)));
					worker++;
					start = end;
				}
				return null;
			}
			case 1: {
				// Answers the challenge with an 8-byte nonce. The request holds a seed byte, a
				// difficulty byte and a salt string.
				PacketBuffer response = new PacketBuffer(100);
				PacketBuffer request = (PacketBuffer) arg;
				int seed = request.readUnsignedByte();
				int difficulty = request.readUnsignedByte();
				String salt = request.readString();
				DigestHolder holder = new DigestHolder(11);
				long nonce = 0L;
				// Search for a nonce whose digest starts with at least `difficulty` zero bits.
				while (true) {
					// Hashes the hex seed, hex difficulty, salt and hex nonce joined together. For
					// seed 10 and difficulty 16 the prefix is "a10" followed by the salt.
					StringBuilder builder = StringHelper.builderOf(Integer.toHexString(seed) + Integer.toHexString(difficulty) + salt)
							.append(Long.toHexString(nonce));
					MessageDigest digest = (MessageDigest) holder.digest;
					digest.reset();
					try {
						digest.update(builder.toString().getBytes("UTF-8"));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					byte[] hash = digest.digest();
					int zeroBits = 0;
					// Counts leading zero bits across the hash and stops at the first nonzero
					// byte. For bytes 0x00 then 0x1F, the count is 8 + 3 = 11.
					for (int i = 0; i < hash.length; i++) {
						byte value = hash[i];
						int leading;
						if (value == 0) {
							leading = 8;
						} else {
							leading = 0;
							for (int bits = value & 0xff; (bits & 0x80) == 0; bits <<= 1) {
								leading++;
							}
						}
						zeroBits += leading;
						if (leading != 8) {
							break;
						}
					}
					// The loop has no other exit, so call() returns only once some nonce reaches
					// the difficulty.
					if (zeroBits >= difficulty) {
						response.writeLong(nonce);
						return response;
					}
					nonce += 1L;
				}
			}
			default: {
				// Decodes queued notes until the queue is empty or the stop flag is set. The queue
				// lock is held only while checking and removing, so decoding runs outside it.
				PriorityQueue queue = ((Synthesizer) target).pendingNotes;
				while (true) {
					QueuedNote queued;
					synchronized (queue) {
						if (queue.isEmpty() || ((AtomicBoolean) arg).get()) {
							return null;
						}
						queued = (QueuedNote) queue.remove();
					}
					FaceLink job = queued.decoder;
					ModelSource owner = job.state;
					// Uses tryLock so a busy owner does not block this worker. A note whose owner
					// is missing or locked has already been removed and is not re-queued, so it is
					// skipped.
					if (owner != null && ((ReentrantLock) owner.lock).tryLock()) {
						try {
							job.decodeSamples();
						} finally {
							((ReentrantLock) owner.lock).unlock();
						}
					}
				}
			}
		}
	}
}
