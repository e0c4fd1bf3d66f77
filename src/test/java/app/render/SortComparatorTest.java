package app.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SortComparatorTest {

	/** An interface box in the older layout, with condition pairs and CS1 programs. */
	static byte[] legacyBox(int[][] conditions, int[][] programs) {
		PacketBuffer out = new PacketBuffer(new byte[512]);
		out.writeByte(3);
		out.writeByte(0);
		out.writeShortOrderA(0);
		out.writeShortOrderA(0);
		out.writeShortOrderA(0);
		out.writeShortOrderA(10);
		out.writeShortOrderA(10);
		out.writeByte(0);
		out.writeShortOrderA(65535);
		out.writeShortOrderA(65535);
		out.writeByte(conditions.length);
		for (int[] condition : conditions) {
			out.writeByte(condition[0]);
			out.writeShortOrderA(condition[1]);
		}
		out.writeByte(programs.length);
		for (int[] program : programs) {
			out.writeShortOrderA(program.length);
			for (int code : program) {
				out.writeShortOrderA(code);
			}
		}
		out.writeByte(1);
		out.writeIntBigEndian(0x111111);
		out.writeIntBigEndian(0x222222);
		out.writeIntBigEndian(0);
		out.writeIntBigEndian(0);
		return java.util.Arrays.copyOf(out.buffer, out.position);
	}

	@Test
	public void legacyConditionsReadVarpsThroughTheirPrograms() {
		World.interfaceLoader = new InterfaceLoader(InterfaceLoaderTest.archive(new byte[][] {
			legacyBox(new int[][] {{3, 10}, {0, 1}}, new int[][] {{5, 7, 17, 20, 4, 0}, {13, 7, 1, 0}})}),
			null, null, null, null);
		SpriteFrame box = World.interfaceLoader.getComponentById(0);
		assertFalse(box.enabled);
		assertEquals(0x111111, box.hueShift);
		assertEquals(0x222222, box.blurRadius);

		BitMasks.buf2[7] = 3;
		assertEquals(12, SortComparator.evaluateScript(box, 0));
		assertEquals(1, SortComparator.evaluateScript(box, 1));
		assertTrue(InterfaceLoader.checkConditions(box));
		BitMasks.buf2[7] = 2;
		assertFalse(InterfaceLoader.checkConditions(box));
		BitMasks.buf2[7] = 4;
		assertFalse(InterfaceLoader.checkConditions(box));
	}

	@Test
	public void programsReportMissingAndFailingScriptsAndSkipDivisionByZero() {
		SpriteFrame frame = new SpriteFrame();
		assertEquals(-2, SortComparator.evaluateScript(frame, 0));
		frame.offsetTable = new int[][] {{20, 9, 16, 20, 0, 15, 20, 2, 0}, {5, 99999, 0}, {20, 5}};
		assertEquals(7, SortComparator.evaluateScript(frame, 0));
		assertEquals(-1, SortComparator.evaluateScript(frame, 1));
		assertEquals(-1, SortComparator.evaluateScript(frame, 2));
		assertEquals(-2, SortComparator.evaluateScript(frame, 3));
		assertFalse(InterfaceLoader.checkConditions(frame));
	}
}
