package app.render;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MidiSequenceTest {

	@Test
	public void rebuildsStandardMidiFileAndNotesPerProgram() {
		DownloadChunk archive = AudioArchive.of(AudioArchive.sequence(5, 60, 100, 0, 0, 200), null);
		MidiSequence sequence = MidiSequence.readSequence(archive, 0, 0);

		byte[] expected = {
			'M', 'T', 'h', 'd', 0, 0, 0, 6, 0, 0, 0, 1, 0, 96,
			'M', 'T', 'r', 'k', 0, 0, 0, 16,
			0, (byte) 0xC0, 5,
			0, (byte) 0x90, 60, 100,
			(byte) 0x81, 0x48, (byte) 0x80, 60, 64,
			0, (byte) 0xFF, 0x2F, 0};
		assertArrayEquals(expected, sequence.midiBytes);
		BitSetEntry notes = (BitSetEntry) sequence.noteMap.findNode(5L);
		assertTrue(notes.bits.get(60));
		assertEquals(1, notes.bits.cardinality());

		assertNull(MidiSequence.readSequence(archive, 1, 0));
	}

	/** One track: tempo 1000000 us per quarter, controller 7 (volume) to 90, pitch bend 10245, end a quarter later. */
	static byte[] controls() {
		return new byte[] {23, 2, 3, 7, 0, 0, 0, 96, 7, 80, 90, 5, 0x0F, 0x42, 0x40, 1, 0, 96};
	}

	@Test
	public void rebuildsTempoControllerAndBendFromTheirStreams() {
		MidiSequence sequence = MidiSequence.readSequence(AudioArchive.of(controls()), 0, 0);

		byte[] expected = {
			'M', 'T', 'h', 'd', 0, 0, 0, 6, 0, 0, 0, 1, 0, 96,
			'M', 'T', 'r', 'k', 0, 0, 0, 19,
			0, (byte) 0xFF, 0x51, 3, 0x0F, 0x42, 0x40,
			0, (byte) 0xB0, 7, 90,
			0, (byte) 0xE0, 5, 80,
			96, (byte) 0xFF, 0x2F, 0};
		assertArrayEquals(expected, sequence.midiBytes);
		assertNull(sequence.noteMap.rewind());
	}
}
