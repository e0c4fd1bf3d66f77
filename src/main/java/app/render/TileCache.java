/*
 * Holds a key/data table sized by PowerOfTwoNode.nextPowerOfTwo(256) and two 32×32 grids, plus two
 * static helpers. waitForSignal blocks on RequestWorker.monitor while the worker reports idle
 * ticks, and resolveParent climbs a chain of components.
 */
package app.render;

public final class TileCache {
	public final int[] keys;
	public final int[] data;
	public final int mask;
	public int size;
	public int used;
	public final int[][] valuesA;
	public final int[][] valuesB;

	public TileCache() {
		this.valuesA = new int[32][32];
		this.valuesB = new int[32][32];
		int capacity = PowerOfTwoNode.nextPowerOfTwo(256);
		this.keys = new int[capacity];
		this.data = new int[capacity];
		// With a power-of-two capacity, masking any int with mask gives an index inside keys and
		// data.
		this.mask = capacity - 1;
	}

	public static void waitForSignal() {
		synchronized (RequestWorker.monitor) {
			// With nonzero idleTicks it sets idleTicks to 1 and stopRequested, then waits,
			// releasing the monitor until another thread notifies it; an interrupt ends the wait
			// and the method returns normally. With zero idleTicks it returns at once.
			if (RequestWorker.idleTicks != 0) {
				RequestWorker.idleTicks = 1;
				try {
					RequestWorker.stopRequested = true;
					RequestWorker.monitor.wait();
				} catch (InterruptedException exception) {
				}
			}

		}
	}

	public static SpriteFrame resolveParent(SpriteFrame frame) {
		// Bits 17 to 19 of heightOf give a depth of 0 to 7; e.g. 0x40000 gives 2, so hitIndex is
		// followed twice. Depth 0 or a missing link returns null.
		int parentDepth = SceneHelper.heightOf(frame) >> 17 & 7;
		if (parentDepth == 0) {
			return null;
		}

		SpriteFrame current = frame;
		for (int index = 0; index < parentDepth; index++) {
			current = World.interfaceLoader.getComponentById(current.hitIndex);
			if (current == null) {
				return null;
			}
		}

		return current;
	}
}
