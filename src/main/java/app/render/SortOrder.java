package app.render;

/**
 * Statics of the login screen and the caches the reset clears.
 */
public final class SortOrder {
   public static int screenWidth;
   public static int modeValue;
   public static DownloadChunk cache;
   // the login type on which the world list may be opened: this app's game (launch config key 10)
   public static final LoginType defaultLoginType = LoginType.OLDSCAPE;
}
