package app.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import app.render.codec.Message;
import org.junit.Before;
import org.junit.Test;

public class MenuSlotTest {

	private Message twin;

	@Before
	public void setUp() {
		byte[] button = InterfaceLoaderTest.component(3, InterfaceLoaderTest.NONE, 0, 0, 10, 10, 0, 0);
		// The ops mask (the medium 31 bytes from the end) enables op 1 only.
		button[button.length - 31] = 2;
		World.interfaceLoader = new InterfaceLoader(InterfaceLoaderTest.archive(
				new byte[][] {SortComparatorTest.legacyBox(new int[0][], new int[][] {{5, 40, 0}})},
				new byte[][] {button}), null, null, null, null);
		WorldSelectState.sprite = InterfaceLoaderTest.archive(new byte[][] {{0}});
		TextDrawerTest.freshConnection();
		twin = new Message(new int[4]);
		ItemSorter.resetOptions();
	}

	private static void click(int option) {
		MenuSlot.handleOption(GameClient.menuArguments1[option], GameClient.menuArguments2[option],
				GameClient.menuOpcodes[option], GameClient.menuIdentifiers[option], GameClient.menuItemIds[option],
				GameClient.menuActions[option], 5, 5);
	}

	private PacketBuffer sent(ComponentType type) {
		Envelope envelope = (Envelope) GameClient.controller.queue.pollFirst();
		assertEquals(type, envelope.handler);
		PacketBuffer in = new PacketBuffer(envelope.buffer.buffer);
		assertEquals((type.index + twin.getSymbol()) & 0xFF, in.readUnsignedByte());
		assertEquals(1 + type.value, envelope.buffer.position);
		return in;
	}

	@Test
	public void clickedMenuOptionsSendTheirPackets() {
		Messages.show("Toggle", "", 28, 0, -1, 0, -1, false);
		Messages.show("Use", "", 57, 1, -1, 1 << 16, 77, false);
		Messages.show("Other", "", 57, 2, -1, 1 << 16, 77, false);
		assertEquals(4, GameClient.menuOptionCount);
		assertEquals("Cancel", GameClient.menuActions[0]);

		BitMasks.buf2[40] = 0;
		click(1);
		PacketBuffer in = sent(ComponentType.ACTION_BUTTON);
		assertEquals(0, in.readIntLittleEndian());
		assertEquals(1, BitMasks.buf2[40]);

		click(2);
		in = sent(ComponentType.OP_1);
		assertEquals(1 << 16, in.readInt());
		assertEquals(0xFFFF, in.readUnsignedShort());
		assertEquals(77, in.readUnsignedShort());

		click(3);
		assertNull(GameClient.controller.queue.pollFirst());
	}
}
