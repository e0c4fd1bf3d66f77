package app.render;

/**
 * A health bar definition, loaded by DataType.loadLocDefinition and matched by identity when a
 * bar is removed. The statics hold its record cache, its config archive and its sprite cache.
 */
public class Key extends Node {
   public static NodeCache cache = new NodeCache(64, 0);
   public static Archive archive;
   public static NodeCache modelCache = new NodeCache(64, 0);

   public int id;
   public int replacePriority = 255;
   public int sortOrder = 255;
   // -1 means the bar never fades
   public int fadeStart = -1;
   // Cycles the bar stays after its last update ends.
   public int endTick = 70;
   public int primaryModelId = -1;
   public int secondaryModelId = -1;
   public int width = 30;
   public int padding = 0;

   // Both caches go on logout, so a new session reloads definitions and their sprites.
   public static void clearCache() {
      cache.clear();
      modelCache.clear();
   }
}
