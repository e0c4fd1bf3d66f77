package app.render;

/**
 * Interface redraw requests.
 */
public final class Renderer {
	// A component drawn this frame gets its top-level slot redrawn on the next one.
	public static void markDirty(SpriteFrame component) {
		if (component.marginLeft == GameClient.frameTime) {
			GameClient.widgetDirtyA[component.currentFrame] = true;
		}
	}
}
