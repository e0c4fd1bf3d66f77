package app.render;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class MapZone2Test {

	// Game squares (50..51, 50) shown at map squares (5..6, 6); game chunk (1, 2) of square
	// (52, 50) shown at map chunk (3, 4) of square (7, 6).
	static WorldMapArea area() {
		ByteReader out = new ByteReader(64);
		out.writeByte(0);
		out.writeByte(0);
		out.writeIntBigEndian(-1);
		out.writeIntBigEndian(-1);
		out.writeByte(0);
		out.writeByte(0);
		out.writeByte(0);
		out.writeByte(2);
		out.writeByte(0);
		out.writeByte(0);
		out.writeByte(1);
		for (int v : new int[] {50, 50, 51, 50, 5, 6, 6, 6}) {
			out.writeShortOrderA(v);
		}
		out.writeByte(3);
		out.writeByte(0);
		out.writeByte(1);
		for (int[] corner : new int[][] {{52, 1}, {50, 2}, {7, 3}, {6, 4}}) {
			out.writeShortOrderA(corner[0]);
			out.writeByte(corner[1]);
		}
		WorldMapArea area = new WorldMapArea();
		area.read(new PacketBuffer(out.buffer), 1, false);
		return area;
	}

	@Test
	public void squareAndChunkSectionsRoundTrip() {
		WorldMapArea area = area();
		assertArrayEquals(new int[] {5, 7, 6, 6}, new int[] {area.minX, area.maxX, area.minY, area.maxY});
		assertArrayEquals(new int[] {390, 394}, area.getLayerArray(3270, 3210, 0));
		assertArrayEquals(new int[] {474, 420}, area.getLayerArray(3338, 3220, 0));
		assertNull(area.getLayerArray(3330, 3220, 0));
		assertNull(area.getLayerArray(3270, 3210, 1));
		PackedPosition square = area.getLayerAt(390, 394);
		assertArrayEquals(new int[] {0, 3270, 3210}, new int[] {square.plane, square.x, square.y});
		PackedPosition chunk = area.getLayerAt(474, 420);
		assertArrayEquals(new int[] {0, 3338, 3220}, new int[] {chunk.plane, chunk.x, chunk.y});
		assertNull(area.getLayerAt(480, 420));
	}
}
