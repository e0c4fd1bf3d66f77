package app.render;

/**
 * Draws lines wider than one pixel onto the Canvas (line components with a width above 1).
 */
public final class GradientRenderer {

	// The line becomes a quad reaching width / 2 either side of it, filled row by row through the
	// pixel centres; drawHorizontalLine keeps each row inside the clip.
	public static void drawThickLine(int x1, int y1, int x2, int y2, int color, int width) {
		int dx = x2 - x1;
		int dy = y2 - y1;
		double length = Math.sqrt((double) (dx * dx + dy * dy));
		if (length == 0.0D) {
			Canvas.fillRect(x1 - width / 2, y1 - width / 2, width, width, color);
			return;
		}

		double nx = (double) -dy * (double) width / 2.0D / length;
		double ny = (double) dx * (double) width / 2.0D / length;
		double[] xs = {x1 + nx, x2 + nx, x2 - nx, x1 - nx};
		double[] ys = {y1 + ny, y2 + ny, y2 - ny, y1 - ny};
		double minY = Math.min(Math.min(ys[0], ys[1]), Math.min(ys[2], ys[3]));
		double maxY = Math.max(Math.max(ys[0], ys[1]), Math.max(ys[2], ys[3]));
		int top = Math.max((int) Math.floor(minY), Canvas.clipTop);
		int bottom = Math.min((int) Math.ceil(maxY), Canvas.clipBottom);

		for (int row = top; row < bottom; row++) {
			double centreY = row + 0.5D;
			double left = Double.MAX_VALUE;
			double right = -Double.MAX_VALUE;
			for (int i = 0; i < 4; i++) {
				int j = (i + 1) & 3;
				double ya = ys[i];
				double yb = ys[j];
				if (ya <= centreY && yb > centreY || yb <= centreY && ya > centreY) {
					double crossX = xs[i] + (centreY - ya) * (xs[j] - xs[i]) / (yb - ya);
					left = Math.min(left, crossX);
					right = Math.max(right, crossX);
				}
			}

			if (left <= right) {
				int start = (int) Math.ceil(left - 0.5D);
				int end = (int) Math.ceil(right - 0.5D);
				Canvas.drawHorizontalLine(start, row, end - start, color);
			}
		}
	}
}
