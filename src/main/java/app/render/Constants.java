package app.render;

/**
 * An NPC's model override (ObjectDefinition.buildModel/buildSprite, WidgetNode,
 * SpriteFrame.getModel), and a holder of statics: the scene base X in tiles (the Y base is
 * CacheFiles.mapBaseY), the world map, and the map regions' keys.
 */
public class Constants {
   public static int mapBaseX;
   public static MapView mapView;
   // Per region of the scene, the key its object file is decrypted with (null for none).
   public static int[][] archiveKeys;

   // Goes into the model cache key above the model id, so overridden models are cached apart.
   public long flags;
   public int[] modelOverride;
   public short[] recolorOverride;
   public short[] textureOverride;
   // The model is built from the local player's appearance instead.
   public boolean enabled;

   public Constants(long flags, int[] models, short[] recolors, short[] textures, boolean enabled) {
      this.flags = flags;
      this.modelOverride = models;
      this.recolorOverride = recolors;
      this.textureOverride = textures;
      this.enabled = enabled;
   }

   // Writes the first length characters as Windows-1252 bytes; returns the count written.
   public static int writeAscii(String text, int length, byte[] buffer, int position) {
      for (int i = 0; i < length; ++i) {
         buffer[position + i] = CacheFiles.toByte(text.charAt(i));
      }
      return length;
   }
}
