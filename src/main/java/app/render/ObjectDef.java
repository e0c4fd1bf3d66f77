package app.render;

/**
 * World-map element definition: the icon, label, category and right-click actions shown for one
 * map element id.
 */
public final class ObjectDef {
	// Definitions loaded from the config archive, indexed by element id.
	public static ObjectDef[] cache = new ObjectDef[0];
	// Icon sprites by sprite id; the clear-all op empties it.
	public static final NodeCache actionNames = new NodeCache(256, 0);

	public final int id;
	public int spriteId = -1;
	public String name;
	public String label;
	public int labelColor;
	public int fontId;
	public int labelSize;
	public int category;
	public boolean showOnMap = true;
	public String[] actions = new String[5];
	public HorizontalAnchor horizontalAnchor = HorizontalAnchor.CENTER;
	public VerticalAnchor verticalAnchor = VerticalAnchor.CENTER;

	public ObjectDef(int id) {
		this.id = id;
	}

	/**
	 * Reads every element's definition (config group 35, a file per id) at load stage 1; false
	 * until the group has come. The layout is ours: opcodes, each with its value, up to a 0.
	 */
	public static boolean load(Archive config) {
		int count = config.getFileCount(35);
		if (count > 0 && !config.ensureGroup(35)) {
			return false;
		}
		cache = new ObjectDef[count];
		for (int id = 0; id < count; id++) {
			byte[] data = config.getFileDecoded(35, id, null);
			if (data == null) {
				continue;
			}
			ObjectDef def = cache[id] = new ObjectDef(id);
			PacketBuffer buffer = new PacketBuffer(data);
			for (int opcode; (opcode = buffer.readUnsignedByte()) != 0; ) {
				if (opcode == 1) {
					def.spriteId = buffer.readUnsignedShort();
				} else if (opcode == 2) {
					def.name = buffer.readStringRaw();
				} else if (opcode == 3) {
					def.label = buffer.readStringRaw();
				} else if (opcode == 4) {
					def.labelColor = buffer.readInt();
				} else if (opcode == 5) {
					def.fontId = buffer.readUnsignedByte();
				} else if (opcode == 6) {
					def.labelSize = buffer.readUnsignedByte();
				} else if (opcode == 7) {
					def.category = buffer.readUnsignedShort();
				} else if (opcode == 8) {
					def.showOnMap = false;
				} else if (opcode >= 10 && opcode < 15) {
					def.actions[opcode - 10] = buffer.readStringRaw();
				} else if (opcode == 15) {
					def.horizontalAnchor = HorizontalAnchor.values()[buffer.readUnsignedByte()];
				} else if (opcode == 16) {
					def.verticalAnchor = VerticalAnchor.values()[buffer.readUnsignedByte()];
				}
			}
		}
		return true;
	}

	/**
	 * The icon, read from the sprite archive on first use and cached; null when there is none.
	 */
	public final Raster getSprite() {
		if (this.spriteId < 0) {
			return null;
		}
		Raster icon = (Raster) actionNames.get(this.spriteId);
		if (icon != null) {
			return icon;
		}
		icon = RecordTable.loadFromArchive(this.spriteId, World.interfaceLoader.spriteArchive);
		if (icon != null) {
			actionNames.put(icon, this.spriteId);
		}
		return icon;
	}

	// code is what the hit test switches on (0 ends at x, 1 starts at x, 2 centred), value what
	// the icon placement switches on (0 starts at x, 1 ends at x, 2 centred).
	public enum HorizontalAnchor {
		LEFT(1, 0), CENTER(2, 2), RIGHT(0, 1);

		public final int code;
		public final int value;

		HorizontalAnchor(int code, int value) {
			this.code = code;
			this.value = value;
		}
	}

	// code: 0 centred, 1 starts at y, 2 ends at y; value: 0 centred, 2 starts at y, 1 ends at y.
	public enum VerticalAnchor {
		TOP(1, 2), CENTER(0, 0), BOTTOM(2, 1);

		public final int code;
		public final int value;

		VerticalAnchor(int code, int value) {
			this.code = code;
			this.value = value;
		}
	}
}
