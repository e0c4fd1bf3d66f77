/*
 * Holds shared frame counters, float ulp constants and scratch arrays, and re-picks the map
 * section under the last mouse position.
 */
package app.render;

public abstract class CursorHelper
{

	public static int frameIndex;
	public static int frameCount;
	public static int frameStep;
	public final static float ulpOne = Math.ulp(1.0f);
	public final static float twoUlp = CursorHelper.ulpOne * 2.0f;
	public final static float[] scratchFloats4;
	public final static float[] scratchFloats5;
	static
	{
		scratchFloats4 = new float[4];
		scratchFloats5 = new float[5];
	}
	public static void updateCursor()
	{
		if (Constants.mapView != null)
		{
			// The right shift by 7 divides the mouse coordinates by 128, rounding down, before the
			// map base is added.
			Constants.mapView.pickSection(SceneState.seed, (SessionData.viewState.lastMouseX >> 7) + Constants.mapBaseX, (SessionData.viewState.lastMouseY >> 7) + CacheFiles.mapBaseY, false);
			Constants.mapView.loadingState.refresh();
		}
	}
}
