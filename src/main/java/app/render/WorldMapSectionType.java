package app.render;

public enum WorldMapSectionType implements CodedEnum {

   WORLDMAPSECTIONTYPE0(0, (byte)0),
   WORLDMAPSECTIONTYPE1(1, (byte)1),
   WORLDMAPSECTIONTYPE2(3, (byte)2),
   WORLDMAPSECTIONTYPE3(2, (byte)3);

   public static ResourceLoader cache;
   public final int id;
   public final byte typeByte;

   private WorldMapSectionType(int id, byte typeByte) {
      this.id = id;
      this.typeByte = typeByte;
   }

   public static final void showMessage(String name, String text, int type, int flags, int x, int y) {
      Messages.show(name, text, type, flags, x, y, -1, false);
   }

   public static void clearAll() {
      for (ScriptOps script = (ScriptOps)ScriptOps.QUEUE.previousNode(); script != null; script = (ScriptOps)ScriptOps.QUEUE.nextNode()) {
         if (script.cachedView != null) {
            AudioOutput.mixer.removeNode(script.cachedView);
            script.cachedView = null;
         }

         if (script.activeView != null) {
            AudioOutput.mixer.removeNode(script.activeView);
            script.activeView = null;
         }
      }

      ScriptOps.QUEUE.clear();
   }

   public static void updateMapRegions() {
      if (Synthesizer.sharedCache != null) {
         GameClient.worldMapState = GameClient.defaultMapState;
         Synthesizer.sharedCache.size = 0;

         for (int index = 0; index < GameClient.actors.length; ++index) {
            ClientState2 actor = GameClient.actors[index];
            if (actor != null) {
               int tileX = (actor.lastMouseX >> 7) + Constants.mapBaseX;
               int tileY = (actor.lastMouseY >> 7) + CacheFiles.mapBaseY;
               int size = Synthesizer.sharedCache.size;
               int[] tilesX = Synthesizer.sharedCache.pixelBuffer;
               if (size < tilesX.length) {
                  tilesX[size] = tileX;
                  Synthesizer.sharedCache.alphaBuffer[size] = tileY;
                  Synthesizer.sharedCache.size = size + 1;
               }
            }
         }
      }

   }

   @Override
   public final int getCode() {
      return this.typeByte;
   }
}
