package app.render;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class WorldMapAreaTest {

	// Game square (50, 50) shown at map square (10, 20); game chunks x 0..1, y 2 of square
	// (51, 50) shown at map chunks x 3..4, y 5 of square (12, 20).
	static WorldMapArea area() {
		ByteReader out = new ByteReader(64);
		out.writeByte('a');
		out.writeByte(0);
		out.writeByte(0);
		out.writeIntBigEndian(3200 << 14 | 3200);
		out.writeIntBigEndian(-1);
		out.writeByte(0);
		out.writeByte(1);
		out.writeByte(255);
		out.writeByte(2);
		out.writeByte(1);
		out.writeByte(0);
		out.writeByte(1);
		for (int v : new int[] {50, 50, 10, 20}) {
			out.writeShortOrderA(v);
		}
		out.writeByte(2);
		out.writeByte(0);
		out.writeByte(1);
		for (int[] axis : new int[][] {{51, 0, 1}, {50, 2, 2}, {12, 3, 4}, {20, 5, 5}}) {
			out.writeShortOrderA(axis[0]);
			out.writeByte(axis[1]);
			out.writeByte(axis[2]);
		}
		WorldMapArea area = new WorldMapArea();
		area.read(new PacketBuffer(out.buffer), 7, false);
		return area;
	}

	static void at(PackedPosition p, int plane, int x, int y) {
		assertArrayEquals(new int[] {plane, x, y}, new int[] {p.plane, p.x, p.y});
	}

	@Test
	public void sectionsMapGamePositionsToTheMapAndBack() {
		WorldMapArea area = area();
		assertEquals("a", area.name);
		assertTrue(area.visible);
		assertArrayEquals(new int[] {10, 12, 20, 20}, new int[] {area.minX, area.maxX, area.minY, area.maxY});
		assertArrayEquals(new int[] {645, 1290}, area.getLayerArray(3205, 3210, 0));
		assertNull(area.getLayerArray(3205, 3210, 1));
		assertArrayEquals(new int[] {798, 1324}, area.getLayerArray(3270, 3220, 0));
		assertNull(area.getLayerArray(3290, 3220, 0));
		assertTrue(area.matchesAny(3270, 3220, 0));
		assertFalse(area.matchesAny(3270, 3220, 1));
		at(area.getLayerAt(645, 1290), 0, 3205, 3210);
		at(area.getLayerAt(798, 1324), 0, 3270, 3220);
		assertTrue(area.containsPoint(798, 1324));
		assertFalse(area.containsPoint(808, 1324));
		assertFalse(area.containsPoint(900, 1290));
	}
}
