package app.render;

/**
 * A scenery object placed on a world-map tile: its definition id, shape type and quarter-turn
 * rotation. Also hands out pooled matrices.
 */
public class TileObject {
	public final int id;
	public final int type;
	public final int rotation;

	public TileObject(int id, int type, int rotation) {
		this.id = id;
		this.type = type;
		this.rotation = rotation;
	}

	// Takes a matrix from the pool, reset to identity; Matrix4.recycle gives it back.
	public static Matrix4 obtain() {
		synchronized (Matrix4.pool) {
			if (MatrixPool.size == 0) {
				return new Matrix4();
			}
			Matrix4 matrix = Matrix4.pool[--MatrixPool.size];
			Matrix4.pool[MatrixPool.size] = null;
			matrix.copyFrom(Matrix4.IDENTITY);
			return matrix;
		}
	}
}
