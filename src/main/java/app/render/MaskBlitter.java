/*
 * Fills a rectangle of Canvas.pixels with a repeating one-bit pattern chosen by shape and
 * rotation. It draws foregroundColor where the pattern byte is nonzero and backgroundColor
 * elsewhere. The rectangle is clipped to the canvas. Colours are written directly when both are
 * fully opaque, and alpha-blended over the existing pixels otherwise.
 */
package app.render;

public final class MaskBlitter {

    public int width;
    public byte[][][] masks;

    public final void drawMasked(int x, int y, int backgroundColor, int foregroundColor, int drawWidth, int drawHeight, int shape, int rotation) {
        // Shape 0, a zero width or missing masks draw nothing.
        if (shape != 0 && this.width != 0 && this.masks != null) {
            // Shapes 9 and 10 reuse mask 1 and shape 11 reuses mask 8, each with a turned
            // rotation. The & 3 keeps the rotation in 0..3, so shape 9 with rotation 3 uses
            // rotation 0.
            if (shape == 9) {
                rotation = rotation + 1 & 3;
            }

            if (shape == 10) {
                rotation = rotation + 3 & 3;
            }

            if (shape == 11) {
                rotation = rotation + 3 & 3;
            }

            int maskShape;
            if (shape != 9 && shape != 10) {
                if (shape == 11) {
                    maskShape = 8;
                } else {
                    maskShape = shape;
                }
            } else {
                maskShape = 1;
            }

            byte[] mask = this.masks[maskShape - 1][rotation];

            if (x + drawWidth >= 0 && y + drawHeight >= 0 && x < Canvas.width && y < Canvas.height) {
                int offsetX = 0;
                int offsetY = 0;
                int visibleWidth = drawWidth;
                int visibleHeight = drawHeight;
                // Clipping moves the start inside the canvas while the pattern stays anchored at
                // x,y: x = -5 and drawWidth 20 give offsetX 5 and 15 visible columns.
                if (x < 0) {
                    offsetX -= x;
                    visibleWidth = x + drawWidth;
                }

                if (y < 0) {
                    offsetY -= y;
                    visibleHeight = y + drawHeight;
                }

                if (x + offsetX + visibleWidth > Canvas.width) {
                    visibleWidth = Canvas.width - (x + offsetX);
                }

                if (y + offsetY + visibleHeight > Canvas.height) {
                    visibleHeight = Canvas.height - (y + offsetY);
                }

                // maskRows is the mask's height, counted in rows of this.width bytes.
                int maskRows = mask.length / this.width;
                // rowSkip moves pixelIndex from the end of one visible row to the start of the
                // visible part of the next canvas row.
                int rowSkip = Canvas.width - visibleWidth;
                int startX;
                int startY;
                int pixelIndex;
                int row;
                int column;
                int bit;
                if (backgroundColor >>> 24 == 255 && foregroundColor >>> 24 == 255) {
                    startX = offsetX + x;
                    startY = offsetY + y;
                    pixelIndex = startY * Canvas.width + startX;

                    for(row = startY; row < startY + visibleHeight; ++row) {
                        for(column = startX; column < startX + visibleWidth; ++column) {
                            // Column and row are taken modulo the mask size, so the pattern
                            // repeats across a rectangle larger than the mask.
                            bit = mask[(column - x) % this.width + (row - y) % maskRows * this.width];
                            if (bit != 0) {
                                Canvas.pixels[pixelIndex++] = foregroundColor;
                            } else {
                                Canvas.pixels[pixelIndex++] = backgroundColor;
                            }
                        }

                        pixelIndex += rowSkip;
                    }
                } else {
                    startX = offsetX + x;
                    startY = offsetY + y;
                    pixelIndex = startY * Canvas.width + startX;

                    for(row = startY; row < startY + visibleHeight; ++row) {
                        for(column = startX; column < startX + visibleWidth; ++column) {
                            bit = mask[(column - x) % this.width + (row - y) % maskRows * this.width];
                            int color;
                            if (bit != 0) {
                                color = foregroundColor;
                            } else {
                                color = backgroundColor;
                            }

                            int alpha = color >>> 24;
                            int inverse = 255 - alpha;
                            int dest = Canvas.pixels[pixelIndex];
                            // Red and blue are blended together in one multiply under mask
                            // 0xFF00FF, and green separately under 0xFF00. Each is weighted by
                            // alpha against 255 - alpha and then shifted down 8 bits; alpha 128
                            // weights the colour 128 and the old pixel 127 out of 256.
                            Canvas.pixels[pixelIndex++] =
                                    ((color & 16711935) * alpha + inverse * (dest & 16711935) & -16711936) + ((color & '\uff00') * alpha
                                            + inverse * (dest & '\uff00') & 16711680) >> 8;
                        }

                        pixelIndex += rowSkip;
                    }
                }

            }
        }
    }
}
