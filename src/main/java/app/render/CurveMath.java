package app.render;

/**
 * Reads a skeletal animation curve inside its keys (FontTableReader.evaluateCurve extends it
 * outside them). A key (PathNode) holds its time in kind and its value in x; y, vx is the tangent
 * coming in (time, value) and vy, heading the tangent going out. Between two keys the curve is the
 * cubic Bezier through the keys with the tangents' ends as control points.
 */
public final class CurveMath {

	public static float evaluate(PlayerPreferences curve, float position) {
		PathNode[] keys = curve.sections;
		int last = curve.getSectionCount() - 1;
		if (last < 0) {
			return 0.0F;
		}
		// Outside the keys the end values hold.
		if (position <= keys[0].kind) {
			return keys[0].x;
		}
		if (position >= keys[last].kind) {
			return keys[last].x;
		}
		int index = 0;
		while (keys[index + 1].kind < position) {
			index++;
		}
		PathNode from = keys[index];
		PathNode to = keys[index + 1];
		float[] time = bezier(from.kind, from.kind + from.vy, to.kind - to.y, to.kind);
		float[] value = bezier(from.x, from.x + from.heading, to.x - to.vx, to.x);
		// The Bezier parameter whose time is position: a root of time(s) - position on [0, 1].
		time[0] -= position;
		float[] roots = new float[4];
		float s;
		if (PolynomialSolver.solveRoots(time, 3, true, true, roots) > 0) {
			s = roots[0];
		} else {
			// Tangents that fold time back give no single root; fall back to straight time.
			s = (position - from.kind) / (to.kind - from.kind);
		}
		return CacheFiles.evaluate(value, 3, s);
	}

	// Coefficients in ascending powers of the cubic Bezier with points p0..p3.
	static float[] bezier(float p0, float p1, float p2, float p3) {
		return new float[] {p0, 3.0F * (p1 - p0), 3.0F * (p0 - 2.0F * p1 + p2), p3 - p0 + 3.0F * (p1 - p2)};
	}
}
