/*
 * Adds a fixed width and height to the x and y position passed on to BoundedRegion.
 */
package app.render;

public final class SizedRegion extends BoundedRegion {
   public final int width;
   public final int height;

   public SizedRegion(int w, int h, int x, int y) {
      super(x, y);
      this.width = w;
      this.height = h;
   }
}
