/*
 * Abstract linked node with one node cache shared across the class.
 */
package app.render;

public abstract class CacheNodeBase extends LinkedNode {
    public static final NodeCache CACHE_SIZER = new NodeCache(64, 0);
}
