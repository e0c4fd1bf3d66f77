package app.render;

/**
 * Script argument naming a world-map element: its definition id, map position and game
 * position. Sent with the element's hover and leave events.
 */
public final class SceneKey {
	public final int elementId;
	public final PackedPosition mapPosition;
	public final PackedPosition gamePosition;

	public SceneKey(int elementId, PackedPosition mapPosition, PackedPosition gamePosition) {
		this.elementId = elementId;
		this.mapPosition = mapPosition;
		this.gamePosition = gamePosition;
	}
}
