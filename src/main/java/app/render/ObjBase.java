package app.render;

public abstract class ObjBase extends LinkedNode {

   public static final NodeCache cache = new NodeCache(64, 0);
}
