package app.render;

public final class Arc extends SizeRange {

   public double cx;
   public double cy;
   public double radius;
   public double startAngle;
   public double endAngle;
   public final int startWidth;
   public final int endWidth;
   // Position along the arc: 0 at the start point, 1 at the end point.
   public double progress;

   public Arc(int startX, int startY, int startWidth, int endX, int endY, int endWidth, int midX, int midY, int rangeStart, int rangeEnd) {
      super(rangeStart, rangeEnd);
      this.cx = 0.0D;
      this.cy = 0.0D;
      this.radius = 0.0D;
      this.startAngle = 0.0D;
      this.endAngle = 0.0D;
      this.startWidth = startWidth;
      this.endWidth = endWidth;
      int endMidDy = endY - midY;
      int midStartDx = midX - startX;
      int endMidDx = endX - midX;
      int midStartDy = midY - startY;
      if (endMidDy * midStartDx == endMidDx * midStartDy) {
         // the three points are collinear
         this.cx = (double)endX;
         this.cy = (double)endY;
      } else {
         double firstMidX = (float)(midX + startX) / 2.0D;
         double firstMidY = (float)(midY + startY) / 2.0D;
         double firstSlope = midStartDx * -1.0D / midStartDy;
         double secondSlope = endMidDx * -1.0D / endMidDy;
         double centerX = midStartDy == 0 ? firstMidX : endMidDy == 0 ? (float)(endX + midX) / 2.0D : (firstSlope * firstMidX - (float)(endX + midX) / 2.0D * secondSlope + (float)(endY + midY) / 2.0D - firstMidY) / (firstSlope - secondSlope);
         this.cx = centerX;
         double centerY = midStartDy == 0 ? (centerX - (float)(endX + midX) / 2.0D) * secondSlope + (float)(endY + midY) / 2.0D : (centerX - firstMidX) * firstSlope + firstMidY;
         this.cy = centerY;
         this.radius = Math.sqrt(Math.pow(centerY - (double)startY, 2.0D) + Math.pow(centerX - (double)startX, 2.0D));
         this.startAngle = Math.atan2((double)startY - centerY, (double)startX - centerX);
         double midAngle = Math.atan2((double)midY - centerY, (double)midX - centerX);
         double finalAngle = Math.atan2((double)endY - centerY, (double)endX - centerX);
         this.endAngle = finalAngle;
         if (!(this.startAngle <= midAngle && midAngle <= finalAngle || finalAngle <= midAngle && midAngle <= this.startAngle)) {
            this.endAngle = (this.startAngle - finalAngle > 0.0D ? 2 : -2) * 3.141592653589793D + finalAngle;
         }
      }

   }

   @Override
   public final int getMinSize() {
      return (int)Math.round(Math.cos((this.endAngle - this.startAngle) * this.progress + this.startAngle) * this.radius + this.cx);
   }

   @Override
   public final int getMaxSize() {
      return (int)Math.round(Math.sin((this.endAngle - this.startAngle) * this.progress + this.startAngle) * this.radius + this.cy);
   }

   @Override
   public final int getPreferredSize() {
      return (int)Math.round(this.progress * (double)(this.endWidth - this.startWidth) + (double)this.startWidth);
   }
}
