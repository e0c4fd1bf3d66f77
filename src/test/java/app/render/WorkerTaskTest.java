package app.render;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.zip.CRC32;
import org.junit.Test;

public class WorkerTaskTest {

	public static int probe = 42;
	public static int written;

	public static int twice(int value) {
		return value * 2;
	}

	private static void string(PacketBuffer out, String text) {
		out.writeByte(0);
		out.writeCString(text);
	}

	private static void member(PacketBuffer out, int kind, String owner, String name) {
		out.writeByte(kind);
		string(out, owner);
		string(out, name);
	}

	@Test
	public void reflectionCheckIsAnsweredEntryByEntry() throws IOException {
		String self = WorkerTaskTest.class.getName();
		PacketBuffer request = new PacketBuffer(512);
		request.writeByte(8);
		request.writeIntBigEndian(0x5EED);
		member(request, 0, self, "probe");
		member(request, 1, self, "written");
		request.writeIntBigEndian(77);
		member(request, 2, self, "probe");
		member(request, 3, self, "twice");
		request.writeByte(1);
		string(request, "I");
		string(request, "I");
		ByteArrayOutputStream argument = new ByteArrayOutputStream();
		try (ObjectOutputStream stream = new ObjectOutputStream(argument)) {
			stream.writeObject(21);
		}
		request.writeIntBigEndian(argument.size());
		request.writeBytes(argument.size(), argument.toByteArray());
		member(request, 4, self, "twice");
		request.writeByte(1);
		string(request, "I");
		string(request, "I");
		member(request, 0, "app.render.NoSuchClass", "x");
		member(request, 0, "java.lang.Integer", "MAX_VALUE");
		member(request, 0, self, "missing");
		request.position = 0;
		RenderUtils.loadReflectionTable(request);

		BitReader reply = new BitReader(256);
		reply.writeByte(99);
		WorkerTask.invokeReflective(reply);
		assertEquals(77, written);
		PacketBuffer in = new PacketBuffer(reply.buffer);
		in.position = 1;
		assertEquals(0x5EED, in.readInt());
		assertEquals(0, in.readUnsignedByte());
		assertEquals(42, in.readInt());
		assertEquals(0, in.readUnsignedByte());
		assertEquals(0, in.readUnsignedByte());
		assertEquals(java.lang.reflect.Modifier.PUBLIC | java.lang.reflect.Modifier.STATIC, in.readInt());
		assertEquals(1, in.readUnsignedByte());
		assertEquals(42L, in.readLong());
		assertEquals(0, in.readUnsignedByte());
		assertEquals(java.lang.reflect.Modifier.PUBLIC | java.lang.reflect.Modifier.STATIC, in.readInt());
		assertEquals(-1, in.readSignedByte());
		assertEquals(-2, in.readSignedByte());
		assertEquals(-4, in.readSignedByte());
		CRC32 crc = new CRC32();
		crc.update(reply.buffer, 1, in.position - 1);
		assertEquals((int) crc.getValue(), in.readInt());
		assertEquals(reply.position, in.position);

		// The check is answered once.
		WorkerTask.invokeReflective(reply);
		assertEquals(in.position, reply.position);
	}
}
