package app.render;

/**
 * Masks for ids packed as group << 12 | file << 4 | low bits.
 */
public final class ArchiveMasks {
	// The file bits, taken after shifting the id right by 4; the group starts at bit 12.
	public static final int fileMask = 255;
}
