package app.render;

/**
 * An item type (worn models, recolours, lighting) and, through the same loader, a varbit's packed
 * slot: modelId is the var it lives in, color its lowest bit and flags its highest bit.
 */
public final class ItemDefinition extends LinkedNode {
	public static DownloadChunk archive;
	public static DownloadChunk modelArchive;
	public static final NodeCache cache = new NodeCache(64, 0);
	public static final NodeCache modelCache = new NodeCache(50, 0);

	public int modelId;
	public int color;
	public int flags;
	public int maleModel = -1;
	public int maleModel2 = -1;
	public int femaleModel = -1;
	public int femaleModel2 = -1;
	public short[] recolorFrom;
	public short[] recolorTo;
	public short[] retextureFrom;
	public short[] retextureTo;
	public int ambient;
	public int contrast;

	// The inventory model with this item's recolours applied; null until its file is loaded.
	public final Model3 getModelData(int count) {
		Model3 model = Model3.load(this.modelId, modelArchive);
		if (model == null) {
			return null;
		}
		if (this.recolorFrom != null) {
			for (int i = 0; i < this.recolorFrom.length; i++) {
				model.recolor(this.recolorFrom[i], this.recolorTo[i]);
			}
		}
		if (this.retextureFrom != null) {
			for (int i = 0; i < this.retextureFrom.length; i++) {
				model.retexture(this.retextureFrom[i], this.retextureTo[i]);
			}
		}
		return model;
	}
}
