package app.render;

/** The value codec the activity installs at launch. */
public final class InputManager {
	public static DataType defaultHandler;
}
