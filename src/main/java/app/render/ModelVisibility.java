/*
 * Counts how many of a DownloadChunk's groups are ready. Two static helpers sit alongside: one
 * pushes a Widget onto the front of a per-sprite list, capped at 100, in ShadeMath.lookup; the
 * other turns hue and lightness into packed RGB.
 */
package app.render;

import java.util.HashMap;

public final class ModelVisibility
{
	public final int faceCount;
    public int visibleCount = 0;
    public final DownloadChunk model;

    public ModelVisibility(DownloadChunk model)
    {
        this.model = model;
        this.faceCount = model.groupData.length;
    }


	public static void registerEntry(int spriteId, String spritePath, String displayName, String handler)
	{
		HashMap frameSets = ShadeMath.lookup;
		FrameSet frameSet = (FrameSet)frameSets.get(spriteId);
		if(frameSet == null)
		{
			frameSet = new FrameSet();
			frameSet.frames = new Widget[100];
			frameSets.put(spriteId, frameSet);
		}
		Widget widgets[] = frameSet.frames;
		// Taken before the shift, so the entry pushed off a full list is unlinked, detached and
		// reused instead of making a new Widget.
		Widget widget = widgets[99];
		// Shifts entries right by one, e.g. frameCount 3 moves slots 2, 1, 0 to 3, 2, 1. At
		// frameCount 100 the step for i 100 is skipped, so nothing is written past slot 99.
		for(int i = frameSet.frameCount; i > 0; i--)
			if(i != 100)
				widgets[i] = widgets[i - 1];

		if(widget == null)
		{
			widget = new Widget();
			widget.visibleState = DataType.defaultValue;
            widget.enabledState = DataType.defaultValue;
			widget.init(spriteId, spritePath, handler, displayName);
		} else
		{
			widget.unlink();
			widget.detach();
			widget.init(spriteId, spritePath, handler, displayName);
		}
		widgets[0] = widget;
		if(frameSet.frameCount < 100)
			frameSet.frameCount++;
		ShadeMath.spriteCache.addNode(widget, widget.serial);
		ShadeMath.nodePool.addLast(widget);
		GameClient.entryChangeCycle = GameClient.cycle;
	}

	// Saturation is fixed just below 1.
	public static final int hslToRgb(double hue, double lightness)
	{
		double chroma = 0.0D;
		// With saturation just under 1, lightness below 0.5 gives about twice the lightness (0.25
		// gives about 0.49997), and lightness 0.5 or more gives about 1.
		chroma = lightness < 0.5D ? 1.999899983406067D * lightness : (0.9998999834060669D + lightness) - 0.9998999834060669D * lightness;
		double intermediate = lightness * 2.0D - chroma;
		double red = hue + 0.3333333333333333D;
		if(red > 1.0D)
			red--;
		double blue = hue - 0.3333333333333333D;
		if(blue < 0.0D)
			blue++;
		double r;
		if(red * 6D < 1.0D)
			r = intermediate + (chroma - intermediate) * 6D * red;
		else
		if(red * 2D < 1.0D)
			r = chroma;
		else
		if(red * 3D < 2D)
			r = intermediate + (chroma - intermediate) * ((0.6666666666666666D - red) * 6D);
		else
			r = intermediate;
		double g;
		if(hue * 6D < 1.0D)
			g = intermediate + (chroma - intermediate) * 6D * hue;
		else
		if(hue * 2D < 1.0D)
			g = chroma;
		else
		if(hue * 3D < 2D)
			g = intermediate + (chroma - intermediate) * (0.6666666666666666D - hue) * 6D;
		else
			g = intermediate;
		double b;
		if(blue * 6D < 1.0D)
			b = intermediate + (chroma - intermediate) * (blue * 6D);
		else
		if(blue * 2D < 1.0D)
			b = chroma;
		else
		if(blue * 3D < 2D)
			b = intermediate + (chroma - intermediate) * ((0.6666666666666666D - blue) * 6D);
		else
			b = intermediate;
		// Each channel is scaled by 256, truncated, and packed as red, green and blue from high
		// byte to low.
		return ((int)(r * 256D) << 16) + ((int)(g * 256D) << 8) + (int)(b * 256D);
	}
    public final boolean checkAllVisible()
    {
        visibleCount = 0;
        for(int i = 0; i < faceCount; i++)
            if(model.groupData[i] == null || model.blockLoaded[i])
                visibleCount++;

        // Recounts from zero on each call. A null group counts as ready, and a chunk with no
        // groups returns true.
        return visibleCount >= faceCount;
    }


}
