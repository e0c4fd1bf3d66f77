package app.render;

/**
 * Characters of the base-37 name encoding: 0 is '_', 1..26 the letters, 27..36 the digits.
 */
public final class Base37 {
	public static final char[] alphabet = "_abcdefghijklmnopqrstuvwxyz0123456789".toCharArray();
}
