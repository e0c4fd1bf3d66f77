/*
 * Combines a linked-list node that tracks one positioned state with static routines for the script
 * engine. refreshState re-resolves stateSource, copies the child's ambient fields, and detaches
 * the active mixer node when the id changes. releaseCaches empties a long series of model,
 * definition and archive caches across the client. executeOp interprets opcodes 4200 to 4217: it
 * pops ints from ScriptStack.intStack, loads definitions with LocLoader.loadLocType, pushes ints
 * back or pushes strings onto RegionLoader.labels, and returns 1 when it handled the opcode and 2
 * otherwise.
 */
package app.render;

import java.math.BigInteger;

import app.ui.ViewHelper;

public final class ScriptOps extends LinkNode {

	public static final LinkedQueue QUEUE;
	public int scrollOffset;
	public int visibleCount;
	public int selectedIndex;
	public int hoverIndex;
	public int lastX;
	public int lastY;

	public int currentStateId;
	public Oscillator cachedView;
	public int cameraX = 0;
	public int cameraY = 0;
	public int[] stateData = null;
	public int stateFlags = 0;
	public Oscillator activeView;
	public ObjectDefinition stateSource;
	static {
		QUEUE = new LinkedQueue();
	}

	/**
	 * When stateSource resolves to no child, each copied field falls back to -1, 0 or null.
	 */
	public final void refreshState() {
		int oldStateId = this.currentStateId;
		ObjectDefinition child = this.stateSource.resolveChild();
		if (child != null) {
			this.currentStateId = child.ambientSoundId;
			// soundDistance is scaled by 128, so a distance of 5 becomes 640.
			this.lastY = child.soundDistance * 128;
			this.cameraX = child.soundMinDelay;
			this.cameraY = child.soundMaxDelay;
			this.stateData = child.ambientSoundIds;
		} else {
			this.currentStateId = -1;
			this.lastY = 0;
			this.cameraX = 0;
			this.cameraY = 0;
			this.stateData = null;
		}
		// A changed id with a live view detaches that view from AudioOutput.mixer and clears
		// activeView; an unchanged id keeps the view.
		if (oldStateId != this.currentStateId && this.activeView != null) {
			AudioOutput.mixer.removeNode(this.activeView);
			this.activeView = null;
		}
	}

	/**
	 * Calls clear or clearFiles on each cache in a fixed sequence, and resets the two ScriptBuffer
	 * caches by hand.
	 */
	public static final void releaseCaches() {
		BigInteger modulus = CryptoKeys.modulus;

		// Class: CacheNodeBase
		CacheNodeBase.CACHE_SIZER.clear();

		// Class: PowerOfTwoNode
		PowerOfTwoNode.cache.clear();

		// Class: DownloadChunk
		DownloadChunk instance = ClientGlobals.instance;

		// Class: ItemTable
		ItemTable.INSTANCE.clear();

		// Class: DownloadChunk
		DownloadChunk pixelCache = TileData.pixelCache;

		// Class: SpriteSheet
		SpriteSheet.defaultPalette.clear();

		// Class: ScriptState
		ScriptState.scratchCache.clear();

		// Class: ClientState
		ClientState.stateCache.clear();

		// Class: ClientHelper
		ClientHelper.definitionCache.clear();

		// Class: NodeCache
		NodeCache nodeCache = FontTable.INSTANCE;

		// Class: DigitFormat
		DigitFormat.cache.clear();

		// Class: Key
		Key.cache.clear();
		Key.modelCache.clear();

		// Class: Client
		int screenMode = Client.screenMode;

		// Class: UiRegistry
		UiRegistry.panelCache.clear();
		UiRegistry.labelCache.clear();
		UiRegistry.iconCache.clear();

		// Class: FontTable
		FontTable.INSTANCE.clear();

		// Class: TileData
		TileData.blockCache.clear();

		// Class: ClientGlobals
		ClientGlobals.cache.clear();

		// Class: ObjectDefinition
		ObjectDefinition.locCache.clear();
		ObjectDefinition.modelCache.clear();
		ObjectDefinition.animatedCache.clear();
		ObjectDefinition.animatedModelCache.clear();

		// Class: ObjectDef
		ObjectDef.actionNames.clear();

		// Class: CacheWriter
		CacheWriter.cache.clear();

		// Class: ObjectDefinition
		ObjectDefinition.smallCache.clear();
		ObjectDefinition.npcModelCache.clear();

		// Class: EntityDef
		EntityDef.baseModelCache.clear();
		EntityDef.modelCache.clear();
		EntityDef.animationCache.clear();

		// Class: LoadPhase
		String label = LoadPhase.label;

		// Class: WorldSelectScreen
		WorldSelectScreen.cache.clear();

		// Class: Model2
		Model2.smallCache.clear();
		Model2.mediumCache.clear();
		Model2.largeCache.clear();

		// Class: ObjectDef2
		ObjectDef2.bigModelCache.clear();
		ObjectDef2.modelCache.clear();

		// Class: SpriteCache
		SpriteCache.pool.clear();

		// Class: ItemDefinition
		ItemDefinition.cache.clear();

		// Class: Locale2
		ScriptBuffer cache = Locale2.instance.cache;
		// Emptying runs under the buffer's own lock, so the queue, the hash table and the
		// available count change together.
		synchronized (cache) {
			NodeList list = (NodeList) cache.queue;
			// unlink every node after the sentinel until the list is empty
			while (true) {
				LinkedNode sentinel = (LinkedNode) list.sentinel;
				LinkedNode next = sentinel.queueNext;
				// The list is circular around a sentinel, so it is empty when the sentinel's next
				// node is the sentinel itself; each pass detaches the current first node.
				if (next == sentinel) {
					break;
				}
				next.detach();
			}
			((NodeHashTable) cache.table).clear();
			// Restoring available to capacity marks the whole buffer free again once its nodes and
			// table entries are dropped.
			cache.available = cache.capacity;
		}

		// Class: EntityTables
		ScriptBuffer entityLoader = EntityTables.entityLoader.cache;
		// Applies the same locked drain and reset as above to the EntityTables loader buffer.
		synchronized (entityLoader) {
			NodeList list = (NodeList) entityLoader.queue;
			while (true) {
				LinkedNode sentinel = (LinkedNode) list.sentinel;
				LinkedNode next = sentinel.queueNext;
				if (next == sentinel) {
					break;
				}
				next.detach();
			}
			((NodeHashTable) entityLoader.table).clear();
			entityLoader.available = entityLoader.capacity;
		}

		// Class: CachedRecords
		CachedRecords.cache.clear();

		// Class: CachedEntries
		CachedEntries.cache.clear();

		// Class: CachedLookups
		CachedLookups.cache.clear();

		// Class: CachedTables
		CachedTables.cache.clear();

		// Class: CachedIndexes
		CachedIndexes.cache.clear();

		// Class: CachedValues
		CachedValues.cache.clear();

		// Class: CachedBlocks
		CachedBlocks.cache.clear();

		// Class: Language
		Language[] keys = Language.all;

		// Class: Shared
		Shared.cache.clear();

		// Class: ModelBase
		ModelBase.cache.clear();

		// Class: Client
		Client.gameCache.clear();
		Client.auxCache.clear();

		// Class: EntityModel
		EntityModel.modelCache.clear();
		EntityModel.longCache.clear();
		// idCounter restarts at 0 together with the emptied EntityModel caches.
		EntityModel.idCounter = 0;

		InterfaceLoader loader = World.interfaceLoader;
		loader.largeCache.clear();
		loader.mediumCache.clear();
		loader.smallCache.clear();
		loader.tinyCache.clear();
		RasterTables.defaultContext.spriteBank.clearCache();
		SpriteSet.cache.clear();
		Client.shortCache.clear();

		// Class: MapFileIndex
		MapFileIndex.cache.clear();

		// Class: BoolSettingEntry
		BoolSettingEntry.sprite.clearFiles();

		// Class: ViewHelper
		ViewHelper.resourceLoader.clearFiles();

		// Class: Protocol
		Protocol.cache.clearFiles();

		// Class: Locale2
		Locale2.archive.clearFiles();

		// Class: ArchiveHost
		ArchiveHost.cache.clearFiles();

		// Class: WidgetRenderer
		WidgetRenderer.drawTarget.clearFiles();

		// Class: ItemDefinition
		ItemDefinition.modelCache.clear();

		// Class: Bounds
		Bounds.tileCache.clearFiles();

		// Class: MapRegion
		MapRegion.sharedCache.clearFiles();

		// Class: SortOrder
		SortOrder.cache.clearFiles();

		// Class: SoundBase
		SoundBase.loader.clearFiles();

		// Class: MapZone
		MapZone.store.clearFiles();

		// Class: ValueType
		ValueType.registry.clearFiles();

		// Class: FetchTask
		FetchTask.client.clearFiles();

		// Class: ScrollCounter
		ScrollCounter.cache.clearFiles();

		// Class: SortComparator
		SortComparator.cacheSource.clearFiles();

		// Class: Bounds
		Bounds.extraCache.clearFiles();

		// Class: SpriteCache
		SpriteCache.textureArchive.clearFiles();

		// Class: SocketConnection
		SocketConnection.sharedLoader.clearFiles();

		// Class: MapFileIndex
		MapFileIndex.auxCache.clear();

		// Class: ObjectDef2
		ObjectDef2.animStore.clearFiles();
	}

	/**
	 * Arguments are popped by pre-decrementing the stack pointer, and results are pushed by
	 * post-incrementing it. A string push writes at the current frameIndex and then advances it.
	 */
	public static int executeOp(int opcode) {
		int fontId2;
		if (opcode == 4200) {
			fontId2 = ScriptStack.intStack[--ScriptState.stackPointer];
			EntityDef entity = LocLoader.loadLocType(fontId2);
			RegionLoader.labels[++CursorHelper.frameIndex - 1] = entity.name;
			return 1;
		} else if (opcode == 4201) {
			// Two ints are popped at once: the lower slot holds the definition id, pushed first,
			// and the top slot holds the option slot.
			ScriptState.stackPointer -= 2;
			fontId2 = ScriptStack.intStack[ScriptState.stackPointer];
			int slot = ScriptStack.intStack[ScriptState.stackPointer + 1];
			EntityDef entity = LocLoader.loadLocType(fontId2);
			// Slots are 1-based, from 1 to 5; an out-of-range slot or a null entry pushes an empty
			// string instead.
			if (slot >= 1 && slot <= 5 && entity.options[slot - 1] != null) {
				RegionLoader.labels[++CursorHelper.frameIndex - 1] = entity.options[slot - 1];
			} else {
				RegionLoader.labels[++CursorHelper.frameIndex - 1] = "";
			}

			return 1;
		} else if (opcode == 4202) {
			ScriptState.stackPointer -= 2;
			fontId2 = ScriptStack.intStack[ScriptState.stackPointer];
			int slot = ScriptStack.intStack[ScriptState.stackPointer + 1];
			EntityDef entity = LocLoader.loadLocType(fontId2);
			if (slot >= 1 && slot <= 5 && entity.actionNames[slot - 1] != null) {
				RegionLoader.labels[++CursorHelper.frameIndex - 1] = entity.actionNames[slot - 1];
			} else {
				RegionLoader.labels[++CursorHelper.frameIndex - 1] = "";
			}

			return 1;
		} else if (opcode == 4203) {
			fontId2 = ScriptStack.intStack[--ScriptState.stackPointer];
			EntityDef entity = LocLoader.loadLocType(fontId2);
			ScriptStack.intStack[ScriptState.stackPointer++] = entity.shadowIntensity;
			return 1;
		} else if (opcode == 4204) {
			fontId2 = ScriptStack.intStack[--ScriptState.stackPointer];
			EntityDef entity = LocLoader.loadLocType(fontId2);
			ScriptStack.intStack[ScriptState.stackPointer++] = entity.renderPriority == 1 ? 1 : 0;
			return 1;
		} else if (opcode == 4205) {
			fontId2 = ScriptStack.intStack[--ScriptState.stackPointer];
			EntityDef entity = LocLoader.loadLocType(fontId2);
			// Pushes clipWidth only when transformId is -1 and clipWidth is non-negative;
			// otherwise the input id is echoed back. Opcode 4206 mirrors this for transformId 0 or
			// above.
			if (entity.transformId == -1 && entity.clipWidth >= 0) {
				ScriptStack.intStack[ScriptState.stackPointer++] = entity.clipWidth;
			} else {
				ScriptStack.intStack[ScriptState.stackPointer++] = fontId2;
			}

			return 1;
		} else if (opcode == 4206) {
			fontId2 = ScriptStack.intStack[--ScriptState.stackPointer];
			EntityDef entity = LocLoader.loadLocType(fontId2);
			if (entity.transformId >= 0 && entity.clipWidth >= 0) {
				ScriptStack.intStack[ScriptState.stackPointer++] = entity.clipWidth;
			} else {
				ScriptStack.intStack[ScriptState.stackPointer++] = fontId2;
			}

			return 1;
		} else if (opcode == 4207) {
			fontId2 = ScriptStack.intStack[--ScriptState.stackPointer];
			EntityDef entity = LocLoader.loadLocType(fontId2);
			ScriptStack.intStack[ScriptState.stackPointer++] = entity.interactive ? 1 : 0;
			return 1;
		} else if (opcode == 4208) {
			fontId2 = ScriptStack.intStack[--ScriptState.stackPointer];
			EntityDef entity = LocLoader.loadLocType(fontId2);
			// Uses the same echo-or-substitute rule as 4205 and 4206, keyed on nextSequence and
			// idleSequence.
			if (entity.nextSequence == -1 && entity.idleSequence >= 0) {
				ScriptStack.intStack[ScriptState.stackPointer++] = entity.idleSequence;
			} else {
				ScriptStack.intStack[ScriptState.stackPointer++] = fontId2;
			}

			return 1;
		} else if (opcode == 4209) {
			fontId2 = ScriptStack.intStack[--ScriptState.stackPointer];
			EntityDef entity = LocLoader.loadLocType(fontId2);
			if (entity.nextSequence >= 0 && entity.idleSequence >= 0) {
				ScriptStack.intStack[ScriptState.stackPointer++] = entity.idleSequence;
			} else {
				ScriptStack.intStack[ScriptState.stackPointer++] = fontId2;
			}

			return 1;
		} else if (opcode == 4210) {
			// Pops the query string and then the int flag; a flag of 1 limits the search to
			// definitions with castsShadow set.
			String query = RegionLoader.labels[--CursorHelper.frameIndex];
			int flag = ScriptStack.intStack[--ScriptState.stackPointer];
			boolean shadowOnly = flag == 1;
			String lowerQuery = query.toLowerCase();
			short[] matches = new short[16];
			int count = 0;

			// Scans ids from 0 up to EntityDef.loadCounter and keeps those with transformId -1
			// whose lowercased name contains the lowercased query.
			for (int id = 0; id < EntityDef.loadCounter; id++) {
				EntityDef entity = LocLoader.loadLocType(id);
				if ((!shadowOnly || entity.castsShadow) && entity.transformId == -1 && entity.name.toLowerCase().indexOf(lowerQuery) != -1) {
					// At most 250 matches are kept; finding one more aborts the whole search.
					if (count >= 250) {
						// too many matches: the search reports -1 and keeps no results
						MapFileIndex.resultCount = -1;
						Voice.matchIndices = null;
						ScriptStack.intStack[ScriptState.stackPointer++] = MapFileIndex.resultCount;
						return 1;
					}
					// The match array starts at 16 entries and doubles when full, growing from 16
					// to 32 to 64 and so on.
					if (count >= matches.length) {
						short[] grown = new short[matches.length * 2];

						for (int i = 0; i < count; i++) {
							grown[i] = matches[i];
						}

						matches = grown;
					}

					matches[count++] = (short) id;
				}
			}

			// Stores the matches, rewinds readCursor and records the count before sorting; the
			// array may be longer than count, so resultCount bounds all later reads.
			Voice.matchIndices = matches;
			Platform.readCursor = 0;
			MapFileIndex.resultCount = count;
			String[] names = new String[MapFileIndex.resultCount];

			for (int n = 0; n < MapFileIndex.resultCount; n++) {
				names[n] = LocLoader.loadLocType(matches[n]).name;
			}

			// Passes the names and the shared index array together over the range 0 to count minus
			// 1; with no matches the range is 0 to -1.
			SpriteLayer.sortByKey(names, Voice.matchIndices, 0, count - 1);
			ScriptStack.intStack[ScriptState.stackPointer++] = MapFileIndex.resultCount;
			return 1;
		} else if (opcode == 4211) {
			if (Voice.matchIndices != null && Platform.readCursor < MapFileIndex.resultCount) {
				// Masking with 0xffff undoes short sign extension, so a stored id of 40000 reads
				// back as 40000 rather than -25536.
				ScriptStack.intStack[ScriptState.stackPointer++] = Voice.matchIndices[Platform.readCursor++] & '\uffff';
				return 1;
			} else {
				// Pushes -1 when no result set exists or every result has already been read.
				ScriptStack.intStack[ScriptState.stackPointer++] = -1;
				return 1;
			}
		} else if (opcode == 4212) {
			// Rewinds the result cursor so that 4211 reads from the first match again.
			Platform.readCursor = 0;
			return 1;
		} else if (opcode == 4213) {
			fontId2 = ScriptStack.intStack[--ScriptState.stackPointer];
			EntityDef entity = LocLoader.loadLocType(fontId2);
			int action = -1;
			// A sizeX of 0 or above selects that action slot if the slot is non-null. A sizeX
			// below -1 selects slot 4 only when its name equals Drop, ignoring case. A sizeX of -1
			// or a null actionNames yields no action.
			if (entity.sizeX != -1 && entity.actionNames != null) {
				if (entity.sizeX >= 0) {
					if (entity.actionNames[entity.sizeX] != null) {
						action = entity.sizeX;
					}
				} else if ("Drop".equalsIgnoreCase(entity.actionNames[4])) {
					action = 4;
				}
			}

			// The chosen slot is pushed 1-based, so slot 4 becomes 5, while -1 is pushed
			// unchanged.
			if (action == -1) {
				ScriptStack.intStack[ScriptState.stackPointer++] = action;
			} else {
				ScriptStack.intStack[ScriptState.stackPointer++] = action + 1;
			}

			return 1;
		} else if (opcode == 4214) {
			fontId2 = ScriptStack.intStack[--ScriptState.stackPointer];
			EntityDef entity = LocLoader.loadLocType(fontId2);
			ScriptStack.intStack[ScriptState.stackPointer++] = entity.lightModifier;
			return 1;
		} else if (opcode == 4215) {
			fontId2 = ScriptStack.intStack[--ScriptState.stackPointer];
			EntityDef entity = LocLoader.loadLocType(fontId2);
			ScriptStack.intStack[ScriptState.stackPointer++] = entity.brightness;
			return 1;
		} else if (opcode == 4216) {
			fontId2 = ScriptStack.intStack[--ScriptState.stackPointer];
			EntityDef entity = LocLoader.loadLocType(fontId2);
			ScriptStack.intStack[ScriptState.stackPointer++] = entity.shadowModifier;
			return 1;
		} else if (opcode == 4217) {
			fontId2 = ScriptStack.intStack[--ScriptState.stackPointer];
			EntityDef entity = LocLoader.loadLocType(fontId2);
			ScriptStack.intStack[ScriptState.stackPointer++] = entity.anchorOffset;
			return 1;
		} else {
			// Returns 2 for any opcode outside 4200 to 4217, which this handler does not handle.
			return 2;
		}
	}
}
