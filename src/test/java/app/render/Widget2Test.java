package app.render;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

public class Widget2Test {

	/** Client script bytes in the layout ChatState.parse reads. */
	static final class ScriptWriter {
		final PacketBuffer ops = new PacketBuffer(new byte[4096]);
		int count;

		ScriptWriter(String name) {
			if (name == null) {
				ops.writeByte(0);
			} else {
				ops.writeCString(name);
			}
		}

		ScriptWriter op(int opcode, int operand) {
			ops.writeShortOrderA(opcode);
			if (opcode < 100 && opcode != 21 && opcode != 38 && opcode != 39) {
				ops.writeIntBigEndian(operand);
			} else {
				ops.writeByte(operand);
			}
			count++;
			return this;
		}

		ScriptWriter op(int opcode) {
			return op(opcode, 0);
		}

		ScriptWriter string(String value) {
			ops.writeShortOrderA(3);
			ops.writeCString(value);
			count++;
			return this;
		}

		byte[] build(int intLocals, int stringLocals, int intArgs, int stringArgs, int[][] switches) {
			PacketBuffer out = new PacketBuffer(new byte[8192]);
			out.writeBytes(ops.position, ops.buffer);
			out.writeIntBigEndian(count);
			out.writeShortOrderA(intLocals);
			out.writeShortOrderA(stringLocals);
			out.writeShortOrderA(intArgs);
			out.writeShortOrderA(stringArgs);
			int tablesStart = out.position;
			out.writeByte(switches.length);
			for (int[] table : switches) {
				out.writeShortOrderA(table.length / 2);
				for (int value : table) {
					out.writeIntBigEndian(value);
				}
			}
			out.writeShortOrderA(out.position - tablesStart);
			return java.util.Arrays.copyOf(out.buffer, out.position);
		}
	}

	/** An archive holding file 0 of each group, the group being the index. */
	static Archive archiveOf(byte[]... files) {
		Archive archive = new Archive() {
			@Override
			public void fetchGroup(int groupId) {
			}
		};
		archive.fileData = new Object[files.length][];
		for (int group = 0; group < files.length; group++) {
			archive.fileData[group] = new Object[] {files[group]};
		}
		archive.groupData = new Object[files.length];
		return archive;
	}

	@Before
	public void setUp() {
		ScriptState.stackPointer = 0;
		CursorHelper.frameIndex = 0;
		SpriteSet.cache.clear();
	}

	@Test
	public void madeScriptRunsLoopSwitchStringOpsAndCall() {
		byte[] doubler = new ScriptWriter("double").op(33, 0).op(33, 0).op(4000).op(21)
				.build(1, 0, 1, 0, new int[0][]);

		ScriptWriter main = new ScriptWriter("sum")
				.op(0, 0).op(34, 1)
				.op(33, 0).op(0, 0).op(31, 9)
				.op(33, 1).op(33, 0).op(4000).op(34, 1)
				.op(33, 0).op(0, 1).op(4001).op(34, 0)
				.op(6, -12)
				.op(35, 0).op(33, 1).op(4100)
				.op(33, 1).op(60, 0)
				.string("-none").op(6, 1)
				.string("-match").op(4101)
				.op(0, 21).op(40, 7).op(21);
		Protocol.source = archiveOf(null, null, null, null, null, null, main.build(2, 1, 1, 1, new int[][] {{10, 0, 15, 2}}), doubler);

		MenuEntry entry = new MenuEntry();
		entry.params = new Object[] {6, 5, "sum="};
		WorkerTask2.invokeHandler(entry, 500000, 0);
		assertEquals("sum", ((SpriteSet) SpriteSet.cache.get(6)).name);
		assertEquals(1, CursorHelper.frameIndex);
		assertEquals("sum=15-match", RegionLoader.labels[0]);
		assertEquals(1, ScriptState.stackPointer);
		assertEquals(42, RegionLoader.spriteIds[0]);

		entry.params = new Object[] {6, 2, "sum="};
		WorkerTask2.invokeHandler(entry, 500000, 0);
		assertEquals(1, CursorHelper.frameIndex);
		assertEquals("sum=3-none", RegionLoader.labels[0]);
	}

	@Test
	public void opcodesOfTheHandlerTablesActOnTheClient() {
		ShadeMath.lookup.clear();
		byte[] lengths = new byte[256];
		java.util.Arrays.fill(lengths, (byte) 8);
		CacheFileNames.decoder = new Huffman(lengths);
		TextDrawerTest.freshConnection();
		RegionLoader.primaryFont = new SpriteFrame();

		byte[] data = new ScriptWriter("ops")
				.string("Welcome").op(3100)
				.op(0, 0).op(5017)
				.op(0, 2).string("hi").op(5008)
				.op(0, 2).string("Open").op(1300, 1)
				.op(0, 256).op(0, 0).op(6200)
				.op(0, -5).op(0, 400).op(6201)
				.op(1121, 1)
				.op(21)
				.build(0, 0, 0, 0, new int[0][]);
		MenuEntry entry = new MenuEntry();
		entry.params = new Object[] {0};
		Widget2.executeScript(entry, ChatState.parse(data), 500000, 0);

		assertEquals("Welcome", SessionData.getComponent(0, 0).hint);
		assertEquals(1, ScriptState.stackPointer);
		assertEquals(1, RegionLoader.spriteIds[0]);
		Envelope chat = (Envelope) GameClient.controller.queue.pollFirst();
		assertEquals(ComponentType.CHAT_MESSAGE, chat.handler);
		assertEquals(2, chat.buffer.buffer[2]);
		assertEquals("Open", RegionLoader.primaryFont.fileNames[1]);
		Envelope resume = (Envelope) GameClient.controller.queue.pollFirst();
		assertEquals(ComponentType.SET1_ID76, resume.handler);
		assertEquals(1 + ComponentType.SET1_ID76.value, resume.buffer.position);
		assertEquals(256, GameClient.fieldOfViewLow);
		assertEquals(128, GameClient.fieldOfViewHigh);
		assertEquals(256, GameClient.zoomLimitLow);
		assertEquals(400, GameClient.zoomLimitHigh);
	}
}
