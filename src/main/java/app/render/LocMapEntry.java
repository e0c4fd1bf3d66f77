package app.render;

/**
 * A world-map element placed by an element definition id (map icons and labels of locs).
 */
public final class LocMapEntry extends MapElement {
	// Added to every camera smoothing step (ValueSmoother).
	public static int smoothing;
	public static int index;

	public final PackedPosition position;
	public final int elementId;
	public final MapLabel label;

	public LocMapEntry(PackedPosition origin, PackedPosition position, int elementId, MapLabel label) {
		super(origin, position);
		this.position = position;
		this.elementId = elementId;
		this.label = label;
	}

	@Override
	public final int getKey() {
		return this.elementId;
	}

	// Same convention as TileView: getWidth gives the icon's height, getHeight its width.
	@Override
	public final int getWidth() {
		Raster icon = ScriptOps2.getOrCreateDef(this.elementId).getSprite();
		return icon != null ? icon.height : 0;
	}

	@Override
	public final int getHeight() {
		Raster icon = ScriptOps2.getOrCreateDef(this.elementId).getSprite();
		return icon != null ? icon.width : 0;
	}

	@Override
	public final MapLabel getOutline() {
		return this.label;
	}
}
