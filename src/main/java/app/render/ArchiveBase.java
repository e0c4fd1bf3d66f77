package app.render;

/**
 * Holds the inflater that gzip containers are unpacked with (in the holder's data), created on
 * first use by Gzip.decompress and kept for later calls.
 */
public final class ArchiveBase {
   public static final SessionData inflaterHolder = new SessionData();
}
