/*
 * Mutable singly linked node holding a kind, position, velocity and heading.
 */
package app.render;

public final class PathNode {
   public int kind;
   public float x;
   public float y;
   public float vx;
   public float vy;
   public float heading;
   public PathNode next;
}
