package app.render;

/** Builds an archive in memory the way the cache fills one: an index, then one packed file per group. */
final class AudioArchive {

	static DownloadChunk of(byte[]... files) {
		DownloadChunk archive = new DownloadChunk(null, null, new ResourceLoader(), 0, false, false, false, true);
		ByteReader index = new ByteReader(new byte[8 + files.length * 14]);
		index.writeByte(5);
		index.writeByte(0);
		index.writeShortOrderA(files.length);
		for (int group = 0; group < files.length; group++) {
			index.writeShortOrderA(group == 0 ? 0 : 1);
		}
		for (int group = 0; group < files.length * 2; group++) {
			index.writeIntBigEndian(0);
		}
		for (int group = 0; group < files.length; group++) {
			index.writeShortOrderA(1);
		}
		for (int group = 0; group < files.length; group++) {
			index.writeShortOrderA(0);
		}
		archive.unpack(container(index.buffer, index.position));
		for (int group = 0; group < files.length; group++) {
			archive.groupData[group] = files[group] == null ? null : container(files[group], files[group].length);
		}
		return archive;
	}

	static byte[] container(byte[] data, int length) {
		ByteReader packed = new ByteReader(new byte[length + 5]);
		packed.writeByte(0);
		packed.writeIntBigEndian(length);
		packed.writeBytes(length, data);
		return packed.buffer;
	}

	static byte[] bytes(ByteReader writer) {
		byte[] data = new byte[writer.position];
		System.arraycopy(writer.buffer, 0, data, 0, data.length);
		return data;
	}

	/**
	 * A sound effect with one tone in slot 0: a constant pitch of hz with waveform form, a volume
	 * envelope rising linearly from volumeStart to volumeEnd, one harmonic at 100%, then the filter
	 * bytes given (a single 0 for none).
	 */
	static byte[] effect(int form, int hz, int durationMs, int volumeStart, int volumeEnd, int... filter) {
		ByteReader out = new ByteReader(new byte[200]);
		out.writeByte(form);
		out.writeIntBigEndian(hz);
		out.writeIntBigEndian(hz);
		out.writeByte(2);
		out.writeShortOrderA(0);
		out.writeShortOrderA(0);
		out.writeShortOrderA(65535);
		out.writeShortOrderA(0);
		out.writeByte(0);
		out.writeIntBigEndian(0);
		out.writeIntBigEndian(0);
		out.writeByte(2);
		out.writeShortOrderA(0);
		out.writeShortOrderA(volumeStart);
		out.writeShortOrderA(65535);
		out.writeShortOrderA(volumeEnd);
		out.writeByte(0);
		out.writeByte(0);
		out.writeByte(0);
		out.writeByte(100);
		out.writeByte(64);
		out.writeByte(0);
		out.writeByte(0);
		out.writeByte(0);
		out.writeByte(0);
		out.writeShortOrderA(durationMs);
		out.writeShortOrderA(0);
		for (int b : filter) {
			out.writeByte(b);
		}
		for (int slot = 1; slot < 10; slot++) {
			out.writeByte(0);
		}
		out.writeShortOrderA(0);
		out.writeShortOrderA(0);
		return bytes(out);
	}

	/**
	 * A packed one-track sequence on channel 0: program change, note on, its note off, end of track
	 * (status, delta, key, velocity and program streams), each after its delta in ticks.
	 */
	static byte[] sequence(int program, int key, int velocity, int programDelta, int onDelta, int offDelta) {
		return sequence(program, key, velocity, programDelta, onDelta, offDelta, 0);
	}

	static byte[] sequence(int program, int key, int velocity, int programDelta, int onDelta, int offDelta, int endDelta) {
		ByteReader out = new ByteReader(new byte[64]);
		out.writeByte(6);
		out.writeByte(0);
		out.writeByte(1);
		out.writeByte(7);
		out.writeVarInt(programDelta);
		out.writeVarInt(onDelta);
		out.writeVarInt(offDelta);
		out.writeVarInt(endDelta);
		out.writeByte(key);
		out.writeByte(0);
		out.writeByte(velocity);
		out.writeByte(64);
		out.writeByte(program);
		out.writeByte(1);
		out.writeShortOrderA(96);
		return bytes(out);
	}

	/** A patch giving every key one sample (its group id as buildGroups reads it), root key 60. */
	static byte[] patch() {
		return patch(1);
	}

	static byte[] patch(int sampleGroup) {
		return patch(sampleGroup, new byte[0], new byte[0]);
	}

	/** attack, release: the curves' (time, gain) pairs; none for a flat attack or a voice that sounds out its sample. */
	static byte[] patch(int sampleGroup, byte[] attack, byte[] release) {
		ByteReader out = new ByteReader(new byte[32 + attack.length + release.length]);
		out.writeByte(127);
		out.writeByte(1);
		out.writeByte(attack.length / 2);
		out.writeBytes(attack.length, attack);
		out.writeByte(0);
		out.writeByte(release.length / 2);
		out.writeBytes(release.length, release);
		for (int i = 0; i < 6; i++) {
			out.writeByte(0);
		}
		out.writeByte(1);
		out.writeByte(0);
		out.writeByte(127);
		out.writeShortOrderA(sampleGroup);
		out.writeShortOrderA(60 << 8);
		out.writeByte(127);
		out.writeByte(64);
		out.writeByte(0);
		out.writeByte(0);
		return bytes(out);
	}
}
