package app.render;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Map;

import org.junit.Test;

public class Model2Test {

	@Test
	public void sequenceFrameMovesLabelledVertices() {
		Model2.smallCache.clear();
		Model2.mediumCache.clear();
		byte[] skeleton = {2, 0, 1, 1, 1, 0, 0};
		byte[] frame = {0, 4, 2, 0, 7, 64 + 10, 64 - 5, 64};
		PacketBuffer seq = new PacketBuffer(new byte[32]);
		seq.writeByte(1);
		seq.writeShortOrderA(1);
		seq.writeShortOrderA(5);
		seq.writeIntBigEndian(3 << 16);
		seq.writeByte(9);
		seq.writeByte(7);
		seq.writeByte(0);
		Model2.sourceA = LocLoaderTest.archive(LocLoaderTest.group(3, 0, frame));
		Model2.sourceB = LocLoaderTest.archive(LocLoaderTest.group(4, 0, skeleton));
		ItemDefinition.archive = LocLoaderTest.archive(LocLoaderTest.group(12, 6, LocLoaderTest.bytes(seq)));

		Model2 sequence = DefinitionArchive.getDefinition(6);
		assertEquals(1, sequence.size());
		assertEquals(5, sequence.vertexZ[0]);
		assertEquals(7, sequence.priority);

		AnimatedModel model = new AnimatedModel();
		model.verticesCount = 2;
		model.verticesX = new int[] {0, 100};
		model.verticesY = new int[] {0, 0};
		model.verticesZ = new int[] {0, 0};
		model.vertexGroups = new int[][] {{1}};
		AnimatedModel moved = sequence.transformByFrame(model, 0);
		assertArrayEquals(new int[] {0, 110}, moved.verticesX);
		assertArrayEquals(new int[] {0, -5}, moved.verticesY);
		assertArrayEquals(new int[] {0, 100}, model.verticesX);

		Map<Integer, Map<Integer, byte[]>> broken = LocLoaderTest.group(3, 0, new byte[] {0, 4, 2, 0, 7, 64});
		Model2.mediumCache.clear();
		Model2.sourceA = LocLoaderTest.archive(broken);
		assertArrayEquals(new int[] {0, 100}, sequence.transformByFrame(model, 0).verticesX);
	}

	private static void putFloats(PacketBuffer out, float... values) {
		for (float value : values) {
			out.writeIntBigEndian(Float.floatToIntBits(value));
		}
	}

	private static Model2 skeletalSequence(int target, int kind) {
		Model2.smallCache.clear();
		Model2.largeCache.clear();
		if (AsyncModelLoader.executor == null) {
			AsyncModelLoader.executor = new java.util.concurrent.ThreadPoolExecutor(0, 2, 0L,
					java.util.concurrent.TimeUnit.MILLISECONDS, new java.util.concurrent.LinkedBlockingQueue(), new LoadThreadFactory(0));
		}
		PacketBuffer skeleton = new PacketBuffer(new byte[128]);
		skeleton.writeBytes(4, new byte[] {1, 1, 1, 0});
		skeleton.writeShortOrderA(1);
		skeleton.writeByte(1);
		skeleton.writeShortOrderA(65535);
		putFloats(skeleton, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0);
		PacketBuffer anim = new PacketBuffer(new byte[128]);
		anim.writeByte(0);
		anim.writeShortOrderA(8);
		anim.writeShortOrderA(0);
		anim.writeShortOrderA(0);
		anim.writeByte(1);
		anim.writeShortOrderA(1);
		anim.writeByte(target);
		anim.writeShortOrderA(0);
		anim.writeByte(kind);
		anim.writeShortOrderA(2);
		anim.writeBytes(4, new byte[] {0, 0, 0, 0});
		anim.writeIntBigEndian(0);
		putFloats(anim, 0, 0, 0, 0, 0);
		anim.writeIntBigEndian(10);
		putFloats(anim, 20, 0, 0, 0, 0);
		Model2.sourceA = LocLoaderTest.archive(LocLoaderTest.group(5, 2, LocLoaderTest.bytes(anim)));
		Model2.sourceB = LocLoaderTest.archive(LocLoaderTest.group(8, 0, LocLoaderTest.bytes(skeleton)));
		PacketBuffer seq = new PacketBuffer(new byte[16]);
		seq.writeByte(7);
		seq.writeIntBigEndian(5 << 16 | 2);
		seq.writeShortOrderA(0);
		seq.writeShortOrderA(10);
		seq.writeByte(0);
		ItemDefinition.archive = LocLoaderTest.archive(LocLoaderTest.group(12, 9, LocLoaderTest.bytes(seq)));

		return DefinitionArchive.getDefinition(9);
	}

	@Test
	public void skeletalSequenceLoadsCurvesInBackgroundThenMovesVertices() throws Exception {
		Model2 sequence = skeletalSequence(2, 1);
		assertEquals(10, sequence.size());
		AnimatedModel model = new AnimatedModel();
		model.verticesCount = 2;
		model.verticesX = new int[] {0, 100};
		model.verticesY = new int[] {0, 0};
		model.verticesZ = new int[] {0, 0};
		model.vertexGroups = new int[][] {{1}};
		AsyncModelLoader loader = loaded(sequence);
		PlayerPreferences curve = loader.primaryGrid[0][0];
		assertEquals(0, curve.firstKey);
		assertEquals(10, curve.lastKey);
		assertEquals(20.0F, curve.sampleAt(10), 1e-3F);
		assertArrayEquals(new int[] {0, 100}, sequence.transformByFrame(model, 0).verticesX);
		assertArrayEquals(new int[] {0, 120}, sequence.transformByFrame(model, 10).verticesX);
		assertArrayEquals(new int[] {0, 100}, model.verticesX);
	}

	private static AsyncModelLoader loaded(Model2 sequence) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 5000;
		while (TerrainDefinition.load(sequence.modelId) == null && System.currentTimeMillis() < deadline) {
			Thread.sleep(2);
		}
		return TerrainDefinition.load(sequence.modelId);
	}

	@Test
	public void boneCurveMovesSkinnedVertices() throws Exception {
		Model2 sequence = skeletalSequence(1, 4);
		AsyncModelLoader loader = loaded(sequence);
		assertEquals(20.0F, loader.secondaryGrid[0][3].sampleAt(10), 1e-3F);
		AnimatedModel model = new AnimatedModel();
		model.verticesCount = 2;
		model.verticesX = new int[] {0, 100};
		model.verticesY = new int[] {0, 50};
		model.verticesZ = new int[] {0, 0};
		model.skinBones = new int[][] {{}, {0}};
		model.skinWeights = new int[][] {{}, {255}};
		AnimatedModel moved = sequence.transformByFrame(model, 10);
		assertArrayEquals(new int[] {0, 120}, moved.verticesX);
		assertArrayEquals(new int[] {0, 50}, moved.verticesY);
		assertArrayEquals(new int[] {0, 100}, sequence.transformByFrame(model, 0).verticesX);
	}
}
