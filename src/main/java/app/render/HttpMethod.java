/*
 * Holds two coded request-method constants, POST with a body and GET without, next to static
 * routines that work on shared client state. readTransform reads a four-number list from a JSON
 * map, with a fallback for each entry. decodeMovement reads one actor's movement record from a
 * BitReader and then removes, teleports, queues or walks that actor in Client.actors. flushPending
 * and applyScreenMode update Client-wide fields and, where a ModeController is present, hand off
 * its connection or enqueue a screen-mode message.
 */
package app.render;

import app.render.codec.Message;

public final class HttpMethod implements CodedEnum {

	public static final HttpMethod POST = new HttpMethod(0, "POST", true);
	public static final HttpMethod GET = new HttpMethod(1, "GET", false);
	public final int code;
	public final String name;
	public final boolean hasBody;

	public HttpMethod(int code, String name, boolean hasBody) {
		this.code = code;
		this.name = name;
		this.hasBody = hasBody;
	}

	/**
	 * Returns four floats defaulting to 0, 0, 1, 1. Each component that throws keeps its own
	 * default; an h2.JsonParseException thrown before any component is read yields all four defaults.
	 */
	public static float[] readTransform(h2.JsonMap source, String key) {

		float[] values = new float[4];
		try {
			h2.JsonList transform = source.getList(key);
			double v0 = 0.0;
			try {
				v0 = transform.getDouble(0);
			} catch(Exception unused) {}

			double v1 = 0.0;
			try {
				v1 = transform.getDouble(1);
			} catch(Exception unused) {}

			double v2 = 1.0;
			try {
				v2 = transform.getDouble(2);
			} catch(Exception unused) {}

			double v3 = 1.0;
			try {
				v3 = transform.getDouble(3);
			} catch(Exception unused) {}
			values[0] = (float) v0;
			values[1] = (float) v1;
			values[2] = (float) v2;
			values[3] = (float) v3;
			return values;
		} catch(h2.JsonParseException ex) {
			values[0] = 0.0f;
			values[1] = 0.0f;
			values[2] = 1.0f;
			values[3] = 1.0f;
			return values;
		}
	}

	public static final void flushPending() {
		// With nothing deferred, timing is closed, the game state becomes 40 and the controller's
		// connection moves to Locale2.pendingValue; otherwise only the ExtensionTlsClient caches
		// are cleared.
		if(Client.deferredCount <= 0) {
			Stopwatch stopwatch = Client.stopwatch;
			// A startTime of -1 marks a stopped stopwatch; resetting it here means a repeat call
			// leaves minTime holding the first measured span.
			if(stopwatch.startTime != -1L) {
				stopwatch.minTime = ObjectDef2.monotonicMillis() - stopwatch.startTime;
				stopwatch.startTime = -1L;
			}

			MapZone2.setGameState(40);
			ModeController controller = Client.modeController;
			// The connection must be copied out before the field is nulled, or the handed-off
			// reference would be lost.
			Locale2.pendingValue = controller.connection;
			controller.connection = null;
		} else {
			ExtensionTlsClient.clearCaches();
		}
	}

	/**
	 * Reads a 1-bit flag and a 2-bit location kind. Kind 0 keeps or removes the actor, 1 is a
	 * one-tile step in 8 directions, 2 is a two-tile step in 16 directions, and 3 is a 12-bit
	 * relative or 30-bit absolute jump. When the flag is set, the index is first appended to
	 * EntityTables.entityRefs.
	 */
	public static void decodeMovement(BitReader in, int index) {
		boolean status2 = in.readBits(1) == 1;
		if(status2)
			EntityTables.entityRefs[EntityTables.lastIndex++] = index;
		int location = in.readBits(2);
		Actor actor = Client.actors[index];
		if(location == 0) {
			if(status2) {
				actor.hasMoved = false;
			} else {
				if(Client.localPlayerIndex == index)
					throw new RuntimeException();

				// Packs the floor level into bits 28 and up, the absolute y shifted right by 13
				// into the low bits, and the absolute x shifted right by 13 into bits 14 and up,
				// all before the actor slot is cleared.
				EntityTables.entityPackedPos[index] = (actor.floorLevel << 28) + (CacheFiles.mapBaseY + actor.scriptIntSlots[0] >> 13) + (Constants.mapBaseX + actor.scriptIntStack[0] >> 13 << 14);
				if(actor.serverSeq != -1)
					EntityTables.entityOffsets[index] = actor.serverSeq;
				else
					EntityTables.entityOffsets[index] = actor.fontSize;
				EntityTables.entityTargets[index] = actor.focusedField;
				Client.actors[index] = null;
				if(in.readBits(1) != 0)
					SpriteDecoder.decodeCommand(in, index);
			}
		} else if(location == 1) {
			// Three bits pick one of eight neighbours; for example, direction 5 turns x,y = 10,10
			// into 9,11.
			int direction = in.readBits(3);
			int x = actor.scriptIntStack[0];
			int y = actor.scriptIntSlots[0];
			if(direction == 0) {
				x--;
				y--;
			} else if(direction == 1) {
				y--;
			} else if(direction == 2) {
				x++;
				y--;
			} else if(direction == 3) {
				x--;
			} else if(direction == 4) {
				x++;
			} else if(direction == 5) {
				x--;
				y++;
			} else if(direction == 6) {
				y++;
			} else if(direction == 7) {
				x++;
				y++;
			}

			// A local player whose lastMouseX or lastMouseY falls outside 1536 to 11775 is
			// teleported rather than walked. Otherwise a set flag stores the target in turnSpeed
			// and lastAction, and a clear flag calls moveTo with the entity state.
			if(Client.localPlayerIndex == index && (actor.lastMouseX < 1536 || actor.lastMouseY < 1536 || actor.lastMouseX >= 11776 || actor.lastMouseY >= 11776)) {
				actor.teleport(x, y);
				actor.hasMoved = false;
			} else if(status2) {
				actor.hasMoved = true;
				actor.turnSpeed = x;
				actor.lastAction = y;
			} else {
				actor.hasMoved = false;
				actor.moveTo(x, y, EntityTables.entityStates[index]);
			}
		} else if(location == 2) {
			// Four bits cover the sixteen tiles on the ring two steps away; for example, direction
			// 12 moves x by -1 and y by +2.
			int direction = in.readBits(4);
			int x = actor.scriptIntStack[0];
			int y = actor.scriptIntSlots[0];
			if(direction == 0) {
				x -= 2;
				y -= 2;
			} else if(direction == 1) {
				x--;
				y -= 2;
			} else if(direction == 2) {
				y -= 2;
			} else if(direction == 3) {
				x++;
				y -= 2;
			} else if(direction == 4) {
				x += 2;
				y -= 2;
			} else if(direction == 5) {
				x -= 2;
				y--;
			} else if(direction == 6) {
				x += 2;
				y--;
			} else if(direction == 7) {
				x -= 2;
			} else if(direction == 8) {
				x += 2;
			} else if(direction == 9) {
				x -= 2;
				y++;
			} else if(direction == 10) {
				x += 2;
				y++;
			} else if(direction == 11) {
				x -= 2;
				y += 2;
			} else if(direction == 12) {
				x--;
				y += 2;
			} else if(direction == 13) {
				y += 2;
			} else if(direction == 14) {
				x++;
				y += 2;
			} else if(direction == 15) {
				x += 2;
				y += 2;
			}

			if(Client.localPlayerIndex == index && (actor.lastMouseX < 1536 || actor.lastMouseY < 1536 || actor.lastMouseX >= 11776 || actor.lastMouseY >= 11776)) {
				actor.teleport(x, y);
				actor.hasMoved = false;
			} else if(status2) {
				actor.hasMoved = true;
				actor.turnSpeed = x;
				actor.lastAction = y;
			} else {
				actor.hasMoved = false;
				actor.moveTo(x, y, EntityTables.entityStates[index]);
			}
		} else {
			if(in.readBits(1) == 0) {// relative move packed in 12 bits
				int opcode = in.readBits(12);
				// The top 2 bits are a level delta, followed by two 5-bit two's-complement deltas.
				// For example, opcode 1667 gives level 1, a dx field of 20 that becomes -12, and
				// dy 3.
				int floorLevelDiff = opcode >> 10;
				int dx = opcode >> 5 & 31;
				if(dx > 15)
					dx -= 32;
				int dy = opcode & 31;
				if(dy > 15)
					dy -= 32;
				int x = actor.scriptIntStack[0] + dx;
				int y = actor.scriptIntSlots[0] + dy;
				if(Client.localPlayerIndex == index && (actor.lastMouseX < 1536 || actor.lastMouseY < 1536 || actor.lastMouseX >= 11776 || actor.lastMouseY >= 11776)) {
					actor.teleport(x, y);
					actor.hasMoved = false;
				} else if(status2) {
					actor.hasMoved = true;
					actor.turnSpeed = x;
					actor.lastAction = y;
				} else {
					actor.hasMoved = false;
					actor.moveTo(x, y, EntityTables.entityStates[index]);
				}

				// Adding the delta and masking with 3 wraps the floor level into 0 to 3, so 3 plus
				// 2 becomes 1.
				actor.floorLevel = (byte) (actor.floorLevel + floorLevelDiff & 3);
				if(Client.localPlayerIndex == index)
					SceneState.seed = actor.floorLevel;
			} else {
				int floorLevelDiff = in.readBits(30);
				int physicalLevelDiff = floorLevelDiff >> 28;
				// The 30 bits are split into a 2-bit level delta, a 14-bit x offset and a 14-bit y
				// offset. Each offset is added to the absolute coordinate and masked to 14 bits,
				// so the sum wraps modulo 16384; the bases are subtracted again below to get local
				// coordinates.
				int x = (floorLevelDiff >> 14 & 16383) + Constants.mapBaseX + actor.scriptIntStack[0] & 16383;
				int y = (floorLevelDiff & 16383) + CacheFiles.mapBaseY + actor.scriptIntSlots[0] & 16383;
				if(Client.localPlayerIndex == index && (actor.lastMouseX < 1536 || actor.lastMouseY < 1536 || actor.lastMouseX >= 11776 || actor.lastMouseY >= 11776)) {
					actor.teleport(x - Constants.mapBaseX, y - CacheFiles.mapBaseY);
					actor.hasMoved = false;
				} else if(status2) {
					actor.hasMoved = true;
					actor.turnSpeed = x - Constants.mapBaseX;
					actor.lastAction = y - CacheFiles.mapBaseY;
				} else {
					actor.hasMoved = false;
					actor.moveTo(x - Constants.mapBaseX, y - CacheFiles.mapBaseY, EntityTables.entityStates[index]);
				}

				actor.floorLevel = (byte) (actor.floorLevel + physicalLevelDiff & 3);
				if(Client.localPlayerIndex == index) {
					SceneState.seed = actor.floorLevel;
				}
			}

		}
	}

	@Override
	public final int getCode() {
		return code;
	}

	public static void applyScreenMode(int newScreenMode) {
		int oldScreenMode = Client.screenMode;
		if (newScreenMode >= 2) {
			Client.largeScreen = true;
		} else {
			Client.largeScreen = false;
		}

		GameShell shell;
		if (Client.largeScreen) {
			shell = GlyphRun.sharedSlot;
			// resizeRequested is raised only when the limits actually change, so reapplying the
			// same mode does not request a resize.
			if (shell.maxWidth != 7680 || 2160 != shell.maxHeight) {
				shell.resizeRequested = true;
			}

			shell.maxWidth = 7680;
			shell.maxHeight = 2160;
		} else {
			shell = GlyphRun.sharedSlot;
			if (shell.maxWidth != 765 || 503 != shell.maxHeight) {
				shell.resizeRequested = true;
			}

			shell.maxWidth = 765;
			shell.maxHeight = 503;
		}

		// The mode is reported only for clientVersion 25 or later, and only when a controller with
		// a non-null cipher exists. The message carries 2 or 1 for the layout, followed by two
		// short values.
		if (Client.clientVersion >= 25) {
			ModeController controller = Client.modeController;
		if (controller != null) {
			Message message = controller.cipher;
			if (message != null) {
				Envelope outgoing = MessageFactory.create(ComponentType.messageType, message);
				outgoing.buffer.writeByte(Client.largeScreen ? 2 : 1);
				outgoing.buffer.writeShortOrderA(SortOrder.modeValue);
				outgoing.buffer.writeShortOrderA(Protocol.canvasHeight);
				controller.enqueue(outgoing);
			}
		}
		}

	}
}
