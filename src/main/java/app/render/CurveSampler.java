package app.render;

import app.font.FontTableReader;

/**
 * Reads a curve at an integer key: inside its sections directly, outside them by the curve's
 * extension mode for that side.
 */
public final class CurveSampler {

	public static float sample(PlayerPreferences curve, int key) {
		if (key < curve.sections[0].kind) {
			return FontTableReader.evaluateCurve(curve, key, true);
		}
		if (key > curve.sections[curve.getSectionCount() - 1].kind) {
			return FontTableReader.evaluateCurve(curve, key, false);
		}
		return CurveMath.evaluate(curve, key);
	}
}
