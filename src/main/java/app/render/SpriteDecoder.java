/*
 * Decodes one bit-packed update for entity slot ent. A 2-bit type selects either spawning an actor
 * or one of three edits to the entity's packed position, which keeps the plane in bits 28-29, x in
 * bits 14-21 and y in bits 0-7. It returns true only when an actor is created.
 */
package app.render;

public abstract class SpriteDecoder extends SortableNode {
	public int offsetX;
	public int offsetY;
	public int parentIndex = -1;

	public static boolean decodeCommand(BitReader reader, int ent) {
		int type = reader.readBits(2);
		if (type == 0) {
			// The nested command runs first, so it can change the packed position that the spawn
			// reads below.
			if (reader.readBits(1) != 0)
				decodeCommand(reader, ent);
			int x = reader.readBits(13);
			int y = reader.readBits(13);
			boolean tracked = reader.readBits(1) == 1;
			if (tracked)
				EntityTables.entityRefs[EntityTables.lastIndex++] = ent;
			if (GameClient.actors[ent] != null)
				throw new RuntimeException();
			Actor actor = GameClient.actors[ent] = new Actor();
			actor.spawnTile = ent;
			PacketBuffer buffer = EntityTables.entityBuffers[ent];
			if (buffer != null)
				actor.decodeNpc(buffer);
			actor.fontSize = EntityTables.entityOffsets[ent];
			actor.focusedField = EntityTables.entityTargets[ent];
			int tile = EntityTables.entityPackedPos[ent];
			actor.scriptObjectStack[0] = EntityTables.entityStates[ent];
			actor.floorLevel = (byte) (tile >> 28);
			// Each axis adds the 13-bit offset to the 8-bit region value shifted left 13, less the
			// map base: region x 50 with x 100 gives 409700 before the base is subtracted.
			actor.teleport(x + ((tile >> 14 & 0xff) << 13) - Constants.mapBaseX,
					y + ((tile & 0xff) << 13) - CacheFiles.mapBaseY);
			actor.hasMoved = false;
			return true;
		} else if (type == 1) {
			int dz = reader.readBits(2);
			EntityTables.entityPackedPos[ent] = (EntityTables.entityPackedPos[ent] & 0xfffffff)
					+ ((EntityTables.entityPackedPos[ent] >> 28) + dz & 0x3) * 268435456;
			return false;
		} else if (type == 2) {
			int dir = reader.readBits(5);
			int step = dir & 0x7;
			int packed = EntityTables.entityPackedPos[ent];
			// Bits 3-4 of dir change the plane, wrapping mod 4, and bits 0-2 pick one of eight
			// neighbouring tiles, from 0 (x-1, y-1) to 7 (x+1, y+1).
			int plane = (packed >> 28) + (dir >> 3) & 0x3;
			int tileX = packed >> 14 & 0xff;
			int tileY = packed & 0xff;
			if (step == 0) {
				--tileX;
				--tileY;
			}
			if (step == 1)
				--tileY;
			if (step == 2) {
				++tileX;
				--tileY;
			}
			if (step == 3)
				--tileX;
			if (step == 4)
				++tileX;
			if (step == 5) {
				--tileX;
				++tileY;
			}
			if (step == 6)
				++tileY;
			if (step == 7) {
				++tileX;
				++tileY;
			}
			EntityTables.entityPackedPos[ent] = tileX * 16384 + tileY + plane * 268435456;
			return false;
		} else {
			int dl = reader.readBits(18);
			int packed = EntityTables.entityPackedPos[ent];
			// The 18 bits carry a plane delta in bits 16-17, an x delta in bits 8-15 and a y delta
			// in bits 0-7, and each one is added with wraparound.
			int tileX = (packed >> 14) + (dl >> 8 & 0xff) & 0xff;
			EntityTables.entityPackedPos[ent] = (tileX * 16384) + ((dl & 0xff) + packed & 0xff)
					+ (((packed >> 28) + (dl >> 16) & 0x3) * 268435456);
			return false;
		}
	}
}
