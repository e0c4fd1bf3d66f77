package app.render;

/**
 * The per-frame pass over the root interface before it is drawn.
 */
public final class InterfaceProcessor {

   // A group that is not in the archive yet is skipped this frame.
   public static void process(int group) {
      if (World.interfaceLoader.loadGroup(group)) {
         MapChunk.renderWidgets(World.interfaceLoader.components[group], -1, 0, 0, Attribute.canvasWidth, Protocol.canvasHeight, 0, 0);
      }
   }
}
