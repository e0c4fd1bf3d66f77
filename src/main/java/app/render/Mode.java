/*
 * Enumerates three alignment constants, each with a code and a tag, alongside static helpers for
 * login state and object definitions. loadDefinition first looks in ObjectDefinition.smallCache.
 * On a miss it fills a fresh definition with defaults, applies an opcode stream read from file (9,
 * id) of the shared cache, and stores the result back in the small cache. checkLoaded and
 * updateMode only set GameClient fields from the load stage, CacheDirectory and stored
 * preferences.
 */
package app.render;

public enum Mode implements CodedEnum {
	LEFT(0x2, 0),
	VerticalAlignment_centered(0x0, 1),
	RIGHT(0x1, 2);

	public final int code;
	public final int tag;

	Mode(int code, int tag) {
		this.code = code;
		this.tag = tag;
	}

	/**
	 * Reports tag, so the coded value follows declaration order 0, 1, 2 rather than the code
	 * field.
	 */
	@Override
	public final int getCode() {
		return tag;
	}

	/**
	 * Sets loadComplete only while loadStage is 1; any other stage leaves it as it was.
	 */
	public static void checkLoaded() {
		if (GameClient.loadStage == 1) {
			GameClient.loadComplete = true;
		}
	}

	/**
	 * On logout the status is 2 if CacheDirectory.authenticated, else 4; otherwise it is 1 if the
	 * preferences map already holds the username's hashed key, else 3.
	 */
	public static final void updateMode(boolean logout) {
		if (logout) {
			GameClient.loginStatus = CacheDirectory.authenticated ? 2 : 4;
		} else {
			UserPreferences prefs = TileView.preferences;
			String account = CacheDirectory.username;
			Integer hash = UserPreferences.hashKey(account);
			GameClient.loginStatus = (prefs.values.containsKey(hash)) ? 1 : 3;
		}


	}

	/**
	 * Opens the login form (screen 2) as WidgetRenderer.checkLoginInput does, under no title; a reset
	 * also drops the password typed so far.
	 */
	public static void showLoginScreen(boolean reset) {
		CacheDirectory.messageTitle = "";
		WidgetRenderer.checkLoginInput(reset);
	}

	/**
	 * A cache miss decodes and caches a definition even when no file data exists, so a missing id
	 * yields a cached definition named "null" that carries only the defaults below.
	 */
	public static ObjectDefinition loadDefinition(int i) {
		ObjectDefinition objectdef = (ObjectDefinition) ObjectDefinition.smallCache.get(i);
		if (objectdef != null)
			return objectdef;
		byte data[] = ObjectDefinition.sharedCache.getFileDecoded(9, i, null);
		objectdef = new ObjectDefinition();
		// Defaults are set before decoding so any field no opcode sets keeps them: -1 for every
		// animation and transform id, 128 for both scales, 32 for rotation.
		objectdef.name = "null";
		objectdef.size = 1;
		objectdef.idleAnimation = -1;
		objectdef.turnLeftAnimation = -1;
		objectdef.turnRightAnimation = -1;
		objectdef.walkAnimation = -1;
		objectdef.walkBackAnimation = -1;
		objectdef.walkLeftAnimation = -1;
		objectdef.walkRightAnimation = -1;
		objectdef.runAnimation = -1;
		objectdef.runBackAnimation = -1;
		objectdef.runLeftAnimation = -1;
		objectdef.runRightAnimation = -1;
		objectdef.crawlAnimation = -1;
		objectdef.crawlBackAnimation = -1;
		objectdef.crawlLeftAnimation = -1;
		objectdef.crawlRightAnimation = -1;
		objectdef.actions = new String[5];
		objectdef.minimapVisible = true;
		objectdef.combatLevel = -1;
		objectdef.widthScale = 128;
		objectdef.heightScale = 128;
		objectdef.prioritized = false;
		objectdef.ambient = 0;
		objectdef.contrast = 0;
		objectdef.rotation = 32;
		objectdef.transformVarbit = -1;
		objectdef.transformVarp = -1;
		objectdef.interactable = true;
		objectdef.clickable = true;
		objectdef.special = false;
		objectdef.headIconArchives = null;
		objectdef.headIconIndices = null;
		objectdef.id = i;
		if (data != null) {
			PacketBuffer stream = new PacketBuffer(data);
			// Fields arrive as opcode-prefixed records ending at opcode 0; an opcode with no
			// branch reads no payload, so the next byte is taken as the next opcode.
			do {
				int opcode = stream.readUnsignedByte();
				if (opcode == 0) {
					break;
				}
				if (opcode == 1) {
					// A count byte, then that many unsigned-short model ids, replacing any earlier
					// model list.
					int len = stream.readUnsignedByte();
					objectdef.models = new int[len];
					for (int k1 = 0; k1 < len; k1++) {
						objectdef.models[k1] = stream.readUnsignedShort();
					}

				} else if (opcode == 2) {
					objectdef.name = stream.readCString();
				} else if (opcode == 12) {
					objectdef.size = stream.readUnsignedByte();
				} else if (opcode == 13) {
					objectdef.idleAnimation = stream.readUnsignedShort();
				} else if (opcode == 14) {
					objectdef.walkAnimation = stream.readUnsignedShort();
				} else if (opcode == 15) {
					objectdef.turnLeftAnimation = stream.readUnsignedShort();
				} else if (opcode == 16) {
					objectdef.turnRightAnimation = stream.readUnsignedShort();
				} else if (opcode == 17) {
					// Opcode 17 sets walk and its back, left and right variants, overwriting a
					// walk id from an earlier opcode 14; opcodes 115 and 117 do the same for run
					// and crawl.
					objectdef.walkAnimation = stream.readUnsignedShort();
					objectdef.walkBackAnimation = stream.readUnsignedShort();
					objectdef.walkLeftAnimation = stream.readUnsignedShort();
					objectdef.walkRightAnimation = stream.readUnsignedShort();
				} else if (opcode == 18) {
					// The value is read and dropped only to keep the stream position in step.
					stream.readUnsignedShort();
				} else if (opcode >= 30 && opcode < 35) {
					// Opcodes 30 to 34 fill action slots 0 to 4; an action equal to "Hidden" in
					// any letter case is stored as null.
					objectdef.actions[opcode - 30] = stream.readCString();
					if (objectdef.actions[opcode - 30].equalsIgnoreCase("Hidden"))
						objectdef.actions[opcode - 30] = null;
				} else if (opcode == 40) {
					int n = stream.readUnsignedByte();
					objectdef.recolorFrom = new short[n];
					objectdef.recolorTo = new short[n];
					for (int k1 = 0; k1 < n; k1++) {
						objectdef.recolorFrom[k1] = (short) stream.readUnsignedShort();
						objectdef.recolorTo[k1] = (short) stream.readUnsignedShort();
					}

				} else if (opcode == 41) {
					int n = stream.readUnsignedByte();
					objectdef.retextureFrom = new short[n];
					objectdef.retextureTo = new short[n];
					for (int k1 = 0; k1 < n; k1++) {
						objectdef.retextureFrom[k1] = (short) stream.readUnsignedShort();
						objectdef.retextureTo[k1] = (short) stream.readUnsignedShort();
					}

				} else if (opcode == 60) {
					int len2 = stream.readUnsignedByte();
					objectdef.headModels = new int[len2];
					for (int k1 = 0; k1 < len2; k1++) {
						objectdef.headModels[k1] = stream.readUnsignedShort();
					}

				} else if (opcode == 93) {
					objectdef.minimapVisible = false;
				} else if (opcode == 95) {
					objectdef.combatLevel = stream.readUnsignedShort();
				} else if (opcode == 97) {
					objectdef.widthScale = stream.readUnsignedShort();
				} else if (opcode == 98) {
					objectdef.heightScale = stream.readUnsignedShort();
				} else if (opcode == 99) {
					objectdef.prioritized = true;
				} else if (opcode == 100) {
					objectdef.ambient = stream.readSignedByte();
				} else if (opcode == 101) {
					// Contrast is stored as five times the signed byte, so 3 becomes 15, while
					// ambient keeps the byte as read.
					objectdef.contrast = stream.readSignedByte() * 5;
				} else if (opcode == 102) {
					// The array length is the mask's bit length, and only set bits carry two smart
					// values. For example, mask 5 (binary 101) gives three entries, reads data for
					// entries 0 and 2, and stores -1 in entry 1.
					int morphMask = stream.readUnsignedByte();
					int morphFlags = morphMask;
					int morphBits = 0;
					while (morphMask != 0) {
						morphBits++;
						morphMask >>= 1;
					}
					objectdef.headIconArchives = new int[morphBits];
					objectdef.headIconIndices = new short[morphBits];
					for (int bitIndex = 0; bitIndex < morphBits; bitIndex++) {
						if ((morphFlags & 1 << bitIndex) == 0) {
							objectdef.headIconArchives[bitIndex] = -1;
							objectdef.headIconIndices[bitIndex] = -1;
						} else {
							objectdef.headIconArchives[bitIndex] = stream.readSmartOrMinusOne();
							objectdef.headIconIndices[bitIndex] = (short) stream.readSmartSigned();
						}
					}
				} else if (opcode == 103) {
					objectdef.rotation = stream.readUnsignedShort();
				} else if (opcode == 106 || opcode == 118) {
					objectdef.transformVarbit = stream.readUnsignedShort();
					// 65535 is -1 read as unsigned, so an absent varbit or varp becomes -1.
					if (objectdef.transformVarbit == 65535)
						objectdef.transformVarbit = -1;
					objectdef.transformVarp = stream.readUnsignedShort();
					if (objectdef.transformVarp == 65535)
						objectdef.transformVarp = -1;
					int defaultValue = -1;
					// Only opcode 118 carries a default transform; under 106 it stays -1.
					if (opcode == 118) {
						defaultValue = stream.readUnsignedShort();
						if (defaultValue == 65535)
							defaultValue = -1;
					}
					// The inclusive loop reads n+1 ids, and slot n+1 receives the default; for n =
					// 2, slots 0 to 2 come from the stream and slot 3 holds the default.
					int n = stream.readUnsignedByte();
					objectdef.transforms = new int[n + 2];
					for (int k1 = 0; k1 <= n; k1++) {
						objectdef.transforms[k1] = stream.readUnsignedShort();
						if (objectdef.transforms[k1] == 65535)
							objectdef.transforms[k1] = -1;
					}

					objectdef.transforms[n+1] = defaultValue;
				} else if (opcode == 107) {
					objectdef.interactable = false;
				} else if (opcode == 109) {
					objectdef.clickable = false;
				} else if (opcode == 111) {
					objectdef.special = true;
				} else if (opcode == 114) {
					objectdef.runAnimation = stream.readUnsignedShort();
				} else if (opcode == 115) {
					objectdef.runAnimation = stream.readUnsignedShort();
					objectdef.runBackAnimation = stream.readUnsignedShort();
					objectdef.runLeftAnimation = stream.readUnsignedShort();
					objectdef.runRightAnimation = stream.readUnsignedShort();
				} else if (opcode == 116) {
					objectdef.crawlAnimation = stream.readUnsignedShort();
				} else if (opcode == 117) {
					objectdef.crawlAnimation = stream.readUnsignedShort();
					objectdef.crawlBackAnimation = stream.readUnsignedShort();
					objectdef.crawlLeftAnimation = stream.readUnsignedShort();
					objectdef.crawlRightAnimation = stream.readUnsignedShort();
				} else if (opcode == 249) {
					objectdef.baseColors = Component.readConfig(stream, objectdef.baseColors);
				}
			} while (true);
		}

		ObjectDefinition.smallCache.put(objectdef, i);
		return objectdef;
	}
}
