package app.render;

/**
 * Interface redraw requests.
 */
public final class Renderer {
	// A component drawn this frame gets its top-level slot redrawn on the next one. The keyboard
	// passes its target after a key may have dropped it (null).
	public static void markDirty(SpriteFrame component) {
		if (component != null && component.marginLeft == GameClient.frameTime) {
			GameClient.widgetDirtyA[component.groupIndex] = true;
		}
	}

	// Script ops 3200-3299: sounds. 3200 queues a sound effect (id, loops, delay popped in push
	// order) in the client's sound queue, as sequence frames do, heard wherever the player is;
	// the queue holds 50. Other ops of the range are not handled (2).
	public static int executeRenderOp(int opcode) {
		if (opcode == 3200) {
			ScriptState.stackPointer -= 3;
			int[] stack = RegionLoader.spriteIds;
			if (GameClient.actionCount < 50) {
				GameClient.actionIds[GameClient.actionCount] = stack[ScriptState.stackPointer];
				GameClient.actionTypes[GameClient.actionCount] = stack[ScriptState.stackPointer + 1];
				GameClient.actionFlags[GameClient.actionCount] = stack[ScriptState.stackPointer + 2];
				GameClient.actionTargets[GameClient.actionCount] = null;
				GameClient.actionParams[GameClient.actionCount] = 0;
				GameClient.actionCount++;
			}
			return 1;
		}
		return 2;
	}
}
