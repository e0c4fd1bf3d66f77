/*
 * Six coded constants pair an index with a priority. The class also has two static helpers:
 * collectSprites passes a sprite's frame, its children and any linked interface group to
 * Config.collect, and sortByKey quicksorts String keys while moving a parallel short array in
 * step.
 */
package app.render;

public final class SpriteLayer implements CodedEnum {
	public final int index;
	public final int priority;
	public static final SpriteLayer SLOT_0 = new SpriteLayer(0, 0);
	public static final SpriteLayer SLOT_1 = new SpriteLayer(1, 9);
	public static final SpriteLayer SLOT_2 = new SpriteLayer(2, 3);
	public static final SpriteLayer SLOT_3 = new SpriteLayer(3, 6);
	public static final SpriteLayer SLOT_4 = new SpriteLayer(4, 1);
	public static final SpriteLayer SLOT_5 = new SpriteLayer(5, 3);

	public SpriteLayer(int index, int priority) {
		this.index = index;
		this.priority = priority;
	}

	public static void collectSprites(SpriteFrame[] sprites, SpriteFrame sprite, boolean switchBits) {
		// A nonzero brightness or contrast replaces scaleX or scaleY in every collect call below.
		int scaleX = sprite.brightness != 0 ? sprite.brightness : sprite.scaleX;
		int scaleY = sprite.contrast != 0 ? sprite.contrast : sprite.scaleY;
		Config.collect(sprites, sprite.currentFrame, scaleX, scaleY, switchBits);
		if (sprite.children != null)
			Config.collect(sprite.children, sprite.currentFrame, scaleX, scaleY, switchBits);
		IdGenerator idGen = (IdGenerator) GameClient.interfaceCache.get(sprite.currentFrame);
		if (idGen != null) {
			int startX = idGen.startX;
			Archive cache = ObjectDefinition.sharedCache;
			if (World.interfaceLoader.loadGroup(startX))
				Config.collect(World.interfaceLoader.components[startX], -1, scaleX, scaleY, switchBits);
		}
	}

	public static void sortByKey(String[] keys, short[] values, int lo, int hi) {
		if (lo < hi) {
			int mid = (hi + lo) / 2;
			String pivot = keys[mid];
			keys[mid] = keys[hi];
			keys[hi] = pivot;
			short v2 = values[mid];
			values[mid] = values[hi];
			values[hi] = v2;
			int i = lo;
			int store = i;
			while (i < hi) {
				// Partitions around the middle key, which is parked at hi. At an odd position,
				// keys equal to the pivot also move left; at an even position only smaller keys
				// move. A null pivot moves every key left, and otherwise null keys stay right.
				if (pivot == null || (keys[i] != null && keys[i].compareTo(pivot) < (i & 1))) {
					String t = keys[i];
					keys[i] = keys[store];
					keys[store] = t;
					short t2 = values[i];
					values[i] = values[store];
					values[store] = t2;
					store++;
				}
				i++;
			}
			keys[hi] = keys[store];
			keys[store] = pivot;
			values[hi] = values[store];
			values[store] = v2;
			// Bounds are inclusive: keys b,a,c over 0..2 park a at the end, move nothing, place a
			// at 0 to give a,c,b, and then recurse on 1..2.
			sortByKey(keys, values, lo, store - 1);
			sortByKey(keys, values, store + 1, hi);
		}
	}

	@Override
	public int getCode() {
		return index;
	}


}
