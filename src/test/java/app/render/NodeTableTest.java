package app.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class NodeTableTest {

	@Test
	public void structParamsDecodedFromOpcode249() {
		SpriteCache.pool.clear();
		PacketBuffer struct = new PacketBuffer(new byte[32]);
		struct.writeByte(249);
		struct.writeByte(2);
		struct.writeByte(0);
		struct.writeMediumBigEndian(70000);
		struct.writeIntBigEndian(-3);
		struct.writeByte(1);
		struct.writeMediumBigEndian(5);
		struct.writeCString("Sword");
		struct.writeByte(0);
		SpriteCache.spriteArchive = LocLoaderTest.archive(LocLoaderTest.group(34, 2, LocLoaderTest.bytes(struct)));

		SpriteCache def = NodeTable.loadDefinition(2);
		assertEquals(-3, ((IntNode) def.config.findNode(70000)).value);
		assertEquals("Sword", ((Component.StringNode) def.config.findNode(5)).value);
		assertNull(def.config.findNode(6));
		assertSame(def, NodeTable.loadDefinition(2));
		assertNull(NodeTable.loadDefinition(3).config);
	}
}
