package app.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class InterfaceLoaderTest {

	/** A cache archive (index protocol 5, uncompressed containers) holding groups 0..n-1. */
	static DownloadChunk archive(byte[][]... groups) {
		return GfxTestData.fill(new DownloadChunk(null, null, new ResourceLoader(), 0, false, false, false, false), null, null, groups);
	}

	/** An archive whose last group holds one file, the groups before it none. */
	static DownloadChunk archiveAt(int group, byte[] file) {
		byte[][][] groups = new byte[group + 1][][];
		java.util.Arrays.fill(groups, new byte[0][]);
		groups[group] = new byte[][] {file};
		return archive(groups);
	}

	/** An interface component in the newer layout; kind 0 is a layer, kind 3 a filled box. */
	static byte[] component(int kind, int parentFile, int x, int y, int width, int height, int sizeMode, int colour) {
		PacketBuffer out = new PacketBuffer(new byte[256]);
		out.writeByte(-1);
		out.writeByte(kind);
		out.writeShortOrderA(0);
		out.writeShortOrderA(x);
		out.writeShortOrderA(y);
		out.writeShortOrderA(width);
		out.writeShortOrderA(height);
		out.writeByte(sizeMode);
		out.writeByte(sizeMode);
		out.writeByte(0);
		out.writeByte(0);
		out.writeShortOrderA(parentFile);
		out.writeByte(0);
		if (kind == 0) {
			out.writeShortOrderA(0);
			out.writeShortOrderA(0);
			out.writeByte(0);
		} else {
			out.writeIntBigEndian(colour);
			out.writeByte(1);
			out.writeByte(0);
		}
		out.writeMediumBigEndian(0);
		out.writeCString("");
		out.writeByte(0);
		out.writeByte(0);
		out.writeByte(0);
		out.writeByte(0);
		out.writeCString("Tip");
		for (int i = 0; i < 21; i++) {
			out.writeByte(0);
		}
		return java.util.Arrays.copyOf(out.buffer, out.position);
	}

	static final int NONE = 65535;

	@Before
	public void setUp() {
		World.interfaceLoader = new InterfaceLoader(archive(
				new byte[][] {component(3, NONE, 0, 0, 1, 1, 0, 0)},
				new byte[][] {
					component(0, NONE, 0, 0, 300, 200, 0, 0),
					component(0, 0, 10, 20, 100, 50, 0, 0),
					component(3, 0, 150, 30, 20, 10, 0, 0xFF0000)},
				new byte[][] {component(3, NONE, 0, 0, 0, 0, 1, 0x00FF00)}), null, null, null, null);
		for (LinkNode n = GameClient.openSubInterfaces.rewind(); n != null; n = GameClient.openSubInterfaces.next()) {
			n.unlink();
		}
	}

	@Test
	public void groupDecodesAndComponentsAreFoundById() {
		InterfaceLoader loader = World.interfaceLoader;
		SpriteFrame box = loader.getComponentById((1 << 16) + 2);
		assertEquals(3, box.kind);
		assertEquals((1 << 16) + 2, box.currentFrame);
		assertEquals(1 << 16, box.hitIndex);
		assertEquals(150, box.offsetX);
		assertEquals(20, box.cropLeft);
		assertEquals(0xFF0000, box.hueShift);
		assertTrue(box.pressed);
		assertEquals("Tip", box.tooltip);
		assertEquals(-1, loader.getComponentById(1 << 16).hitIndex);
		assertSame(box, loader.getChildComponent((1 << 16) + 2, -1));
		assertNull(loader.getChildComponent((1 << 16) + 2, 0));

		loader.unloadGroup(1);
		assertFalse(InterfaceLoader.loaded[1]);
		SpriteFrame again = loader.getComponentById((1 << 16) + 2);
		assertNotSame(box, again);
		assertEquals(0xFF0000, again.hueShift);
	}

	@Test
	public void subInterfaceOpensAndTreeIsLaidOutAndDrawn() {
		InterfaceLoader loader = World.interfaceLoader;
		GameClient.frameTime = 7;
		assertTrue(loader.loadGroup(1));
		Config.collect(loader.components[1], -1, 300, 200, false);
		IdGenerator link = ItemSorter.spawnObject((1 << 16) + 1, 2, 0);
		assertSame(link, GameClient.openSubInterfaces.get((1 << 16) + 1));

		SpriteFrame inner = loader.getComponentById(2 << 16);
		assertEquals(100, inner.scaleX);
		assertEquals(50, inner.scaleY);

		Canvas.pixels = new int[300 * 200];
		Canvas.width = 300;
		Canvas.height = 200;
		GameClient.widgetCount = 0;
		GameClient.forceRedraw = true;
		WidgetRenderer.drawWidgetTree(loader.components[1], -1, 0, 0, 300, 200, 0, 0, -1);
		assertEquals(0xFF0000, Canvas.pixels[35 * 300 + 160]);
		assertEquals(0, Canvas.pixels[45 * 300 + 175]);
		assertEquals(0x00FF00, Canvas.pixels[25 * 300 + 15]);
		assertEquals(0x00FF00, Canvas.pixels[69 * 300 + 109]);
		assertEquals(0, Canvas.pixels[70 * 300 + 110]);
		GameClient.forceRedraw = false;
	}

	@Test
	public void clearingTheSessionClosesModalSubInterfacesOnly() {
		TextDrawerTest.freshConnection();
		GameClient.frameTime = 7;
		ItemSorter.spawnObject((1 << 16) + 1, 2, 0);
		ItemSorter.spawnObject((1 << 16) + 2, 0, 1);
		MidiUtil.clearSession();
		assertNull(GameClient.openSubInterfaces.get((1 << 16) + 1));
		assertFalse(InterfaceLoader.loaded[2]);
		assertEquals(0, ((IdGenerator) GameClient.openSubInterfaces.get((1 << 16) + 2)).startX);
		assertEquals(ComponentType.DEFAULT, ((Envelope) GameClient.controller.queue.pollFirst()).handler);
	}
}
