package app.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.util.Iterator;

import org.junit.Test;

public class VarTypeRegistryTest {

	@Test
	public void varTypesDecodedOnDemandAndReadValuesOfTheirType() {
		PacketBuffer text = new PacketBuffer(new byte[16]);
		text.writeByte(2);
		text.writeByte(1);
		text.writeByte(1);
		text.writeByte(2);
		text.writeByte(10);
		text.writeByte(0);
		text.writeCString("x");
		text.writeByte(0);
		VarTypeRegistry registry = new VarTypeRegistry(15, LocLoaderTest.archive(LocLoaderTest.group(15,
				0, new byte[] {1, 0, 0}, 1, LocLoaderTest.bytes(text), 2, new byte[] {1, 1, 0}, 4, new byte[] {3, 0})));

		Iterator varTypes = registry.iterator();
		assertSame(ValueType.INTEGER, ((DefinitionLoader) varTypes.next()).archive);
		assertSame(ValueType.STRING, ((DefinitionLoader) varTypes.next()).archive);
		assertSame(ValueType.LONG, ((DefinitionLoader) varTypes.next()).archive);
		assertNull(registry.getVarType(3).archive);
		assertSame(registry.getVarType(1), registry.getVarType(1));

		PacketBuffer values = new PacketBuffer(new byte[32]);
		values.writeShortOrderA(1);
		values.writeByte(0);
		values.writeCString("hello");
		values.writeShortOrderA(0);
		values.writeIntBigEndian(-7);
		values.position = 0;
		assertEquals("hello", registry.readValue(values).value);
		assertEquals(-7, registry.readValue(values).value);
		try {
			registry.getVarType(4);
			fail();
		} catch (IllegalStateException expected) {
		}
	}
}
