package app.render;

/**
 * How the next login authenticates.
 */
public enum LoginMethod {
	DEFAULT
}
