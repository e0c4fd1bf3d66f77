package app.render;

import java.io.File;

/**
 * Title and login screen state (fields, messages, world list paging, title sprites), and the
 * cache directory names and roots.
 */
public class CacheDirectory {
   public static String username = "";
   public static String password = "";
   public static String cachedUser;
   public static String cachedPassword;
   public static String displayName;
   public static boolean authenticated;
   public static int usernameFlag;
   public static int loginIndex;
   public static int loginState;
   public static int loginSubState;
   public static int loginToken;
   public static int accountIssueType;
   public static int currentField;
   public static boolean pinOptionChecked;
   public static boolean leftCheckboxHovered;
   public static boolean rightCheckboxHovered;
   public static String messageTitle = "";
   public static String messageLine1 = "";
   public static String messageLine2 = "";
   public static String messageLine3 = "";
   public static Widget2 recoveryLink;

   // Title layout: the 765-wide screen centred in the canvas.
   public static int originX;
   public static int loginBoxX;
   public static int loginBoxY;
   public static int shakeOffset;
   public static boolean initialized;
   public static boolean transitioning;
   public static long fadeStartTime = -1L;
   public static long loadCompleteTime = -1L;
   public static int loadPercent;
   public static int loadTotal;

   public static Raster titleBackgroundMirrored;
   public static ModelSprite logo;
   public static ModelSprite titleBox;
   public static ModelSprite titleButton;
   public static ModelSprite titleButtonLarge;
   public static ModelSprite radioButtonSprite4;
   public static Raster primaryDirectory;
   public static Raster secondaryDirectory;
   public static Raster indexDirectory;
   public static Raster dataDirectory;
   public static Raster tempDirectory;
   public static ModelSprite[] titleMute;

   public static boolean worldSelectOpen;
   public static int worldPage;
   public static int worldPageCount;
   public static int selectedIndex = -1;
   public static int scroll;
   public static int maxScroll;

   public static String baseDir;
   public static File root;
   public static int directoryCount;
   public static String[] primaryNames;
   public static String[] secondaryNames;
   public static String[] extraNames;

   // A missing config file gives null; the caller asks again later.
   public static AsyncModelLoader load(DownloadChunk configArchive, DownloadChunk animArchive, int id) {
      if (configArchive.getFileDecoded(id >> 16 & 0xFFFF, id & 0xFFFF, null) == null) {
         return null;
      }
      return new AsyncModelLoader(configArchive, animArchive, id);
   }
}
