package app.core;

/**
 * Process-wide marker object; classes that read INSTANCE in their static initialiser make sure
 * this class is loaded first.
 */
public final class Bootstrap {
   public static final Bootstrap INSTANCE = new Bootstrap();

   private Bootstrap() {
   }
}
