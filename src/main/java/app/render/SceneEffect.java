/*
 * Holds an index, delay and target on a linked node. queueAction turns one entry of a scene's
 * label map into one slot of GameClient's parallel action arrays, with at most 50 slots.
 */
package app.render;

public final class SceneEffect extends LinkNode {
	
	public int index;

	public static void queueAction(Model2 scene, int key, int i, int j, ClientState2 state) {
		if (GameClient.actionCount >= 50) {
			return;
		}
		var map = scene.labelMap;
		if (map == null || !map.containsKey(key)) {
			return;
		}

		// The low four bits choose the gate: a non-zero nibble needs preferences.flagA and a zero
		// nibble needs flagB.
		int config = ((Integer) map.get(key)) & 0xf;
		if ((config <= 0 || TileView.preferences.flagA) && (config != 0 || TileView.preferences.flagB)) {
			int value = (Integer) map.get(key);
			int target = state == SessionData.viewState ? 1 : 0;
			if (value == 0) {
				return;
			} else {
				int flags = value & 0xf;
				// A zero nibble is queued only when state is SessionData.viewState, and then with
				// parameter 0.
				if (flags == 0) {
					if (target == 0) {
						return;
					}

					GameClient.actionParams[GameClient.actionCount] = 0;
				} else {
					// Coordinates become tile numbers, so i = 704 gives (704 - 64) / 128 = 5; they
					// are packed as flags + (y << 8) + (x << 16).
					var x = (i - 64) / 128;
					var y = (j - 64) / 128;
					GameClient.actionParams[GameClient.actionCount] = flags + (y << 8) + (x << 16);
				}

				// Bits 8 and up give the action id, and bits 4-6 give the type.
				int actionId = value >> 8;
				int width = value >> 4 & 7;
				GameClient.actionIds[GameClient.actionCount] = actionId;
				GameClient.actionTypes[GameClient.actionCount] = width;
				GameClient.actionFlags[GameClient.actionCount] = 0;
				GameClient.actionTargets[GameClient.actionCount] = null;
				GameClient.actionCount++;
				return;
			}
		}
	}

	public short delay;
	public CacheKey target;

}
