/*
 * Abstract region that passes a minimum and maximum size to BoundedRegion and lets subclasses
 * report minimum, maximum and preferred sizes.
 */
package app.render;

public abstract class SizeRange extends BoundedRegion {

   public SizeRange(int minSize, int maxSize) {
      super(minSize, maxSize);
   }

   public abstract int getMinSize();

   public abstract int getMaxSize();

   public abstract int getPreferredSize();
}
