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
