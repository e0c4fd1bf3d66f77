package app.render;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class Skeleton2Test {

	static Skeleton2 bone(float... pose) {
		ByteReader out = new ByteReader(2 + 19 * 4);
		out.writeShortOrderA(3);
		for (float v : pose) {
			out.writeIntBigEndian(Float.floatToIntBits(v));
		}
		for (int i = 0; i < 3; i++) {
			out.writeIntBigEndian(0);
		}
		return new Skeleton2(1, new PacketBuffer(out.buffer));
	}

	static final float[] IDENTITY = {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};

	@Test
	public void bonePosesChainThroughTheirParentsAndInvert() {
		Skeleton2 parent = bone(0, 2, 0, 0, -2, 0, 0, 0, 0, 0, 2, 0, 5, 6, 7, 1);
		assertArrayEquals(new float[] {5, 6, 7}, parent.origins[0], 1e-6F);
		assertArrayEquals(new float[] {2, 2, 2}, parent.scales[0], 1e-6F);
		Skeleton2 child = bone(1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 1, 0, 0, 1);
		child.parent = parent;
		Matrix4 world = child.getBoneTransform(0);
		assertArrayEquals(new float[] {5, 8, 7}, java.util.Arrays.copyOfRange(world.values, 12, 15), 1e-6F);
		Matrix4 check = new Matrix4(world);
		check.invert();
		check.multiply(world);
		assertArrayEquals(IDENTITY, check.values, 1e-5F);
	}

	@Test
	public void quaternionsComposeOtherTimesThis() {
		float s = (float) Math.sqrt(0.5);
		Quaternion q = LocLoader.obtainMatrix();
		q.setAxisAngle(1, 0, 0, (float) (Math.PI / 2));
		Quaternion y = new Quaternion();
		y.setAxisAngle(0, 1, 0, (float) (Math.PI / 2));
		assertEquals(s, y.y, 1e-6F);
		q.multiply(y);
		assertArrayEquals(new float[] {0.5F, 0.5F, -0.5F, 0.5F}, new float[] {q.x, q.y, q.z, q.w}, 1e-6F);
		q.recycle();
		Quaternion again = LocLoader.obtainMatrix();
		assertArrayEquals(new float[] {0, 0, 0, 1}, new float[] {again.x, again.y, again.z, again.w}, 0F);
	}

	@Test
	public void skinnedVerticesFollowTheirBoneFromItsRestPose() {
		Skeleton2 bone = bone(IDENTITY);
		bone.localTransform.values[12] = 10;
		ReleaseChannel channel = new ReleaseChannel();
		channel.models = new Skeleton2[] {bone};
		AnimatedModel model = new AnimatedModel();
		model.verticesCount = 2;
		model.verticesX = new int[] {3, 3};
		model.verticesY = new int[] {4, 4};
		model.verticesZ = new int[] {5, 5};
		model.skinBones = new int[][] {{0}, {}};
		model.skinWeights = new int[][] {{255}, {}};
		model.applyReleaseChannel(channel, 0);
		assertArrayEquals(new int[] {13, 3}, model.verticesX);
		assertArrayEquals(new int[] {4, 4}, model.verticesY);
	}
}
