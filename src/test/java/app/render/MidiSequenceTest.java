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
}
