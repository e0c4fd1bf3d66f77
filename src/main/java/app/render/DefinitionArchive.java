package app.render;

/**
 * A scenery object that animates or changes with a var: it keeps what placed it and builds its
 * model afresh each time the scene asks, stepping its animation one frame per call. next chains
 * the objects that share a tile slot.
 */
public final class DefinitionArchive extends Model {
	public final int id;
	public final int type;
	public final int orientation;
	public final int plane;
	public final int x;
	public final int y;
	public final Model next;
	public Model2 sequence;
	public int frame;

	public DefinitionArchive(int id, int type, int orientation, int plane, int x, int y, int sequenceId, boolean randomStart, Model next) {
		this.id = id;
		this.type = type;
		this.orientation = orientation;
		this.plane = plane;
		this.x = x;
		this.y = y;
		this.next = next;
		if (sequenceId != -1) {
			this.sequence = getDefinition(sequenceId);
			if (randomStart && this.sequence.size() > 1) {
				this.frame = (int) (Math.random() * (double) this.sequence.size());
			}
		}
	}

	// Animation sequences by id, kept in the sequence cache.
	public static Model2 getDefinition(int id) {
		Model2 sequence = (Model2) Model2.smallCache.get((long) id);
		if (sequence == null) {
			sequence = new Model2();
			sequence.modelId = id;
			Model2.smallCache.put(sequence, (long) id);
		}
		return sequence;
	}

	@Override
	public AnimatedModel getModel() {
		ObjectDefinition definition = MapZone2.loadDefinition(this.id);
		if (definition == null) {
			return null;
		}
		int[][] heights = TileData2.heights[this.plane];
		int sizeX = definition.sizeX;
		int sizeY = definition.sizeY;
		if ((this.orientation & 1) == 1) {
			sizeX = definition.sizeY;
			sizeY = definition.sizeX;
		}
		int centerX = (this.x << 7) + (sizeX << 6);
		int centerY = (this.y << 7) + (sizeY << 6);
		int midX = Math.min(this.x + (sizeX >> 1), heights.length - 1);
		int midY = Math.min(this.y + (sizeY >> 1), heights[0].length - 1);
		AnimatedModel model = definition.getAnimatedModel(this.type, this.orientation, heights, centerX, heights[midX][midY], centerY);
		if (model == null || this.sequence == null || this.sequence.size() == 0) {
			return model;
		}
		this.frame = (this.frame + 1) % this.sequence.size();
		return this.sequence.transformByFrame(model, this.frame);
	}
}
