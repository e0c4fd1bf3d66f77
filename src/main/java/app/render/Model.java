package app.render;

/**
 * Anything the scene can hold and draw: models themselves, or objects (actors, projectiles,
 * animated scenery) that build a model each frame.
 */
public abstract class Model extends LinkedNode {
	// Height used when a model is bent over sloping ground.
	public int modelScale = 1000;

	// Objects that are not models build theirs here; subclasses that draw override it.
	public AnimatedModel getModel() {
		return null;
	}
}
