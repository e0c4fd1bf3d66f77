package app.render;

/**
 * Fill count of Matrix4.pool; guarded by that array's lock.
 */
public final class MatrixPool {
	public static int size;
}
