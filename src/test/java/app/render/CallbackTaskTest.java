package app.render;

import static org.junit.Assert.assertEquals;

import app.ui.ViewHelper;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class CallbackTaskTest {

	private BitReader in;

	@Before
	public void setUp() {
		in = GameClient.controller.outBuffer;
		in.position = 0;
	}

	@After
	public void tearDown() {
		CharClassTable.current.baseX = 0;
		ViewHelper.offset = 0;
		SessionData.viewState = null;
		TileView.preferences = null;
		GameClient.hitCount = 0;
		GameClient.locationGrid[SceneState.seed][3][5] = null;
	}

	// As GameClient.readPackets leaves it: the payload at the start of the buffer.
	private void receive(PacketBuffer payload) {
		System.arraycopy(payload.buffer, 0, in.buffer, 0, payload.position);
		in.position = 0;
	}

	@Test
	public void zonePacketsConsumeTheirWholeSizeEvenOffTheMap() {
		// Zone column 200 puts every tile outside the 104x104 scene.
		CharClassTable.current.baseX = 200;
		for (int i = 0; i < GameClient.zoneOpcodes.length; i++) {
			int opcode = GameClient.zoneOpcodes[i];
			int size = GameClient.serverPackets[opcode].value;
			assertEquals("size of opcode " + opcode, GameClient.zoneTypes[i].type, size);
			// All fields zero; the shape bytes these two read with the A transform need 0x80 for shape 0.
			java.util.Arrays.fill(in.buffer, opcode == 43 || opcode == 12 ? (byte) 0x80 : 0);
			in.position = 0;
			GameClient.handlePacket(opcode);
			assertEquals("bytes read by opcode " + opcode, size, in.position);
		}
	}

	@Test
	public void zoneOriginPacketAddressesTheFollowingUpdates() {
		ObjectEntry first = new ObjectEntry();
		first.key = 995;
		ObjectEntry second = new ObjectEntry();
		second.key = 995;
		LinkedQueue cell = new LinkedQueue();
		cell.addLast(first);
		cell.addLast(second);
		GameClient.locationGrid[SceneState.seed][3][5] = cell;

		PacketBuffer origin = new PacketBuffer(2);
		origin.writeByte(0);
		origin.writeByte(0);
		receive(origin);
		GameClient.handlePacket(14);

		PacketBuffer change = new PacketBuffer(4);
		change.writeByteA(0x35);
		change.writeShortLittleEndian(995 | 32768);
		change.writeByteA(9);
		receive(change);
		GameClient.handlePacket(8);
		assertEquals(9, first.extra);
		assertEquals(0, second.extra);
	}

	@Test
	public void soundsNearThePlayerAreQueuedUpToFifty() {
		CharClassTable.current.baseX = 8;
		ViewHelper.offset = 16;
		Actor player = new Actor();
		player.scriptIntStack[0] = 10;
		player.scriptIntSlots[0] = 20;
		SessionData.viewState = player;
		TileView.preferences = new UserPreferences();
		PacketBuffer hit = new PacketBuffer(5);
		hit.writeByte(0x33);
		hit.writeByteNegated(4);
		hit.writeShortOrderC(321);
		hit.writeByteNegated(0x54);
		for (int i = 0; i < 51; i++) {
			receive(hit);
			GameClient.handlePacket(25);
		}
		assertEquals(50, GameClient.hitCount);
		assertEquals(321, GameClient.hitValues[0]);
		assertEquals(3, GameClient.hitTypes[0]);
		assertEquals(4, GameClient.hitDelays[0]);
		assertEquals((13 << 16) + (20 << 8) + 3, GameClient.hitPositions[0]);

		// Tile 15,20 with offset 3 does not reach the player at 10,20; with the volume off nothing is kept.
		GameClient.hitCount = 0;
		hit.buffer[4] = (byte) -0x74;
		receive(hit);
		GameClient.handlePacket(25);
		TileView.preferences.effectVolume = 0;
		hit.buffer[4] = (byte) -0x54;
		receive(hit);
		GameClient.handlePacket(25);
		assertEquals(0, GameClient.hitCount);
	}
}
