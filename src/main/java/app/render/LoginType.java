package app.render;

/** OLDSCAPE for the oldscape variant, STANDARD for every other. */
public enum LoginType {
	STANDARD,
	OLDSCAPE
}
