/*
 * Places an animated scene object. The constructor looks up the object's definition and loads an
 * animation only when it names a definition group. getModel builds the model at the current frame,
 * or with -1 when there is no group.
 */
package app.render;

public final class ObjectSource extends GlyphRun2 {
	public final int objectId;
	public final int textureId;
	public final int modelId;
	public final int slot;
	public final int variant;
	public final int offset;

	public int tick = 0;
	public Model2 source;
	public boolean useLocal = false;

	public ObjectSource(int objectId, int textureId, int modelId, int slot, int variant, int baseOffset, int extraOffset) {
		this.objectId = objectId;
		this.textureId = textureId;
		this.modelId = modelId;
		this.slot = slot;
		this.variant = variant;
		// offset is the sum of both offsets and becomes startCycle below, e.g. 10 and 5 give 15.
		this.offset = baseOffset + extraOffset;

		int defId = CacheFiles.getDefinition(objectId).definitionGroup;
		if (defId != -1) {
			this.useLocal = false;
			this.source = DefinitionArchive.getDefinition(defId);
		} else {
			this.useLocal = true;
		}

		// the scene steps and places it by GlyphRun2's fields
		this.plane = textureId;
		this.x = modelId;
		this.y = slot;
		this.z = variant;
		this.startCycle = this.offset;
		this.animation = this.source;
	}

	@Override
	public final AnimatedModel getModel() {
		ObjectDef2 objectDef = CacheFiles.getDefinition(this.objectId);
		// useLocal is true exactly when the definition has no group, so source stays null and
		// frame is not used.
		if (!this.useLocal) {
			return objectDef.getAnimatedModel(this.frame);
		}

		return objectDef.getAnimatedModel(-1);
	}
}
