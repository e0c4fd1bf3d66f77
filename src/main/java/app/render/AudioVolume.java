/*
 * Converts a 0 to 100 volume into a factor running from 1.0 down to 0.5, then applies it to the
 * hue palette, the sprite bank, the tile preferences and the saved sprite state.
 */
package app.render;

import java.util.Calendar;
import java.util.HashMap;
import java.util.TimeZone;

public abstract class AudioVolume {
	public static final int DEFAULT_VOLUME;
	public AudioVolume() {}

	public static final void setVolume(int volume) {
		// The value is clamped and then inverted. Volume 40 becomes 60, giving 60/200 + 0.5 = 0.8;
		// volume 0 gives 1.0 and volume 100 gives 0.5.
		volume = Math.max(Math.min(volume, 100), 0);
		volume = 100 - volume;
		float v = volume / 200.0F + 0.5F;
		RasterTables.buildHuePalette((double) v);
		{
			SpriteBank bank = RasterTables.defaultContext.spriteBank;
			{
				bank.brightness = v;
				bank.clearCache();
			}
		}

		EntityDef.animationCache.clear();
		TileView.preferences.threshold = (double) v;
		SpriteBank.saveState();
	}

	static {
		DEFAULT_VOLUME = 0;

		TimeZone timeZone;
		HashMap map = new HashMap();
		synchronized(map) {
			timeZone = (TimeZone)map.get("Europe/London");
			if (timeZone == null) {
				timeZone = TimeZone.getTimeZone("Europe/London");
				map.put("Europe/London", timeZone);
			}
		}

		Calendar.getInstance(timeZone);
	}
}
