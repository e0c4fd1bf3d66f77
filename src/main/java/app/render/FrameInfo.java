package app.render;

public final class FrameInfo {

   public static final int[] tempIndex = new int[500];
   public static final int[] tempDx = new int[500];
   public static final int[] tempDy = new int[500];
   public static final int[] tempDz = new int[500];
   public Skeleton frame;
   public int count;
   public int[] indices;
   public int[] deltaX;
   public int[] deltaY;
   public int[] deltaZ;
   public boolean alphaFlag;

}
