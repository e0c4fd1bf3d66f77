package app.render;

/**
 * Types for view transitions: an animation and the properties it drives, each bound to a value
 * with flags (bit 8 marks a vertical translation).
 */
public final class Transitions {

   public static final class Animation2 {
   }

   public static final class Property {
      public Binding binding;
   }

   public interface Binding {
      int getFlags();

      float getValue();
   }
}
