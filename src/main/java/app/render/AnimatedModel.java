package app.render;

import java.util.HashMap;

/**
 * A lit model ready to draw: vertices, triangles with their lit colours (16-bit HSL, lightness in
 * the low 7 bits, one per corner), textures and alpha, and the vertex and face groups that
 * animation frames move. Frames are applied to a copy; drawing projects the vertices through the
 * camera and fills the triangles back to front with the scene rasterizer.
 */
public class AnimatedModel extends Model {
	public static final int[] SINE = Model3.SINE;
	public static final int[] COSINE = Model3.COSINE;

	// Projection scratch shared by every draw (drawing is single-threaded).
	static int[] screenX = new int[0];
	static int[] screenY = new int[0];
	static int[] viewZ = new int[0];
	static int[] faceDepth = new int[0];
	static int[] faceOrder = new int[0];
	// Pivot of the frame's rotations and scales, set by its origin transforms.
	static int originX;
	static int originY;
	static int originZ;
	// Perspective scale of a vertex one unit away; item icons pass their own zoom.
	public static int focalLength = 512;

	public int verticesCount;
	public int[] verticesX;
	public int[] verticesY;
	public int[] verticesZ;
	public int faceCount;
	public int[] faceA;
	public int[] faceB;
	public int[] faceC;
	// Lit colour at each corner; faceColorC -1 draws the face flat in faceColorA.
	public int[] faceColorA;
	public int[] faceColorB;
	public int[] faceColorC;
	public short[] faceTextures;
	public int textureCount;
	public byte priority;
	// 0 opaque; -1 (255) is not drawn.
	public byte[] faceAlphas;
	// Vertex indices and face indices under each group label, for frames.
	public int[][] vertexGroups;
	public int[][] faceGroups;
	// Bones and weights (out of 255) skinning each vertex, for skeletal frames.
	public int[][] skinBones;
	public int[][] skinWeights;

	public int height;
	public int bottomY;
	public int radius;
	public boolean boundsValid;

	// Lit models kept in a definition cache are shared: callers draw copies of them.
	public boolean cached;
	public boolean blended;
	public boolean flipped;
	public int offsetX;
	public int offsetY;
	public int offsetZ;
	public int groupId;
	public HashMap labels;
	// Colour override: hue, saturation, lightness and amount (0 off, 128 full).
	public int tintA;
	public int tintB;
	public int tintC;
	public int tintMode;
	public short lightLevel;
	public int frame;

	// Translation given to the parts addModel appends.
	int appendX;
	int appendY;
	int appendZ;

	public AnimatedModel() {
	}

	// An empty model that parts are appended to; capacity sizes its arrays.
	public AnimatedModel(int capacity) {
		this.allocate(capacity, capacity, 0);
	}

	@Override
	public AnimatedModel getModel() {
		return this;
	}

	// A copy whose vertices frames may move; with shareAlphas the alpha array stays shared,
	// otherwise the copy gets its own so alpha frames leave this model as it is.
	public final AnimatedModel copy(boolean shareAlphas) {
		AnimatedModel copy = new AnimatedModel();
		copy.verticesCount = this.verticesCount;
		copy.verticesX = this.verticesX.clone();
		copy.verticesY = this.verticesY.clone();
		copy.verticesZ = this.verticesZ.clone();
		copy.faceCount = this.faceCount;
		copy.faceA = this.faceA;
		copy.faceB = this.faceB;
		copy.faceC = this.faceC;
		copy.faceColorA = this.faceColorA;
		copy.faceColorB = this.faceColorB;
		copy.faceColorC = this.faceColorC;
		copy.faceTextures = this.faceTextures;
		copy.textureCount = this.textureCount;
		copy.priority = this.priority;
		copy.faceAlphas = shareAlphas || this.faceAlphas == null ? this.faceAlphas : this.faceAlphas.clone();
		copy.vertexGroups = this.vertexGroups;
		copy.faceGroups = this.faceGroups;
		copy.skinBones = this.skinBones;
		copy.skinWeights = this.skinWeights;
		copy.height = this.height;
		copy.bottomY = this.bottomY;
		copy.radius = this.radius;
		copy.boundsValid = this.boundsValid;
		copy.modelScale = this.modelScale;
		copy.groupId = this.groupId;
		copy.labels = this.labels;
		return copy;
	}

	// Offsets given to the parts appended after this call.
	public final void setOffset(int x, int y, int z) {
		this.appendX = x;
		this.appendY = y;
		this.appendZ = z;
	}

	// Room for the given counts before parts are appended.
	public final void allocate(int vertices, int faces, int textures) {
		this.verticesX = grow(this.verticesX, vertices);
		this.verticesY = grow(this.verticesY, vertices);
		this.verticesZ = grow(this.verticesZ, vertices);
		this.faceA = grow(this.faceA, faces);
		this.faceB = grow(this.faceB, faces);
		this.faceC = grow(this.faceC, faces);
		this.faceColorA = grow(this.faceColorA, faces);
		this.faceColorB = grow(this.faceColorB, faces);
		this.faceColorC = grow(this.faceColorC, faces);
	}

	// Appends a part's vertices and faces (a null part is skipped).
	public final void addModel(AnimatedModel part) {
		if (part == null) {
			return;
		}
		int vertexBase = this.verticesCount;
		int faceBase = this.faceCount;
		int vertices = vertexBase + part.verticesCount;
		int faces = faceBase + part.faceCount;
		this.allocate(vertices, faces, 0);
		for (int v = 0; v < part.verticesCount; v++) {
			this.verticesX[vertexBase + v] = part.verticesX[v] + this.appendX;
			this.verticesY[vertexBase + v] = part.verticesY[v] + this.appendY;
			this.verticesZ[vertexBase + v] = part.verticesZ[v] + this.appendZ;
		}
		if (part.faceTextures != null || this.faceTextures != null) {
			short[] textures = new short[faces];
			java.util.Arrays.fill(textures, (short) -1);
			if (this.faceTextures != null) {
				System.arraycopy(this.faceTextures, 0, textures, 0, faceBase);
			}
			if (part.faceTextures != null) {
				System.arraycopy(part.faceTextures, 0, textures, faceBase, part.faceCount);
			}
			this.faceTextures = textures;
		}
		if (part.faceAlphas != null || this.faceAlphas != null) {
			byte[] alphas = new byte[faces];
			if (this.faceAlphas != null) {
				System.arraycopy(this.faceAlphas, 0, alphas, 0, faceBase);
			}
			if (part.faceAlphas != null) {
				System.arraycopy(part.faceAlphas, 0, alphas, faceBase, part.faceCount);
			}
			this.faceAlphas = alphas;
		}
		for (int f = 0; f < part.faceCount; f++) {
			this.faceA[faceBase + f] = part.faceA[f] + vertexBase;
			this.faceB[faceBase + f] = part.faceB[f] + vertexBase;
			this.faceC[faceBase + f] = part.faceC[f] + vertexBase;
			this.faceColorA[faceBase + f] = part.faceColorA[f];
			this.faceColorB[faceBase + f] = part.faceColorB[f];
			this.faceColorC[faceBase + f] = part.faceColorC[f];
		}
		this.verticesCount = vertices;
		this.faceCount = faces;
		this.textureCount += part.textureCount;
		this.boundsValid = false;
	}

	static int[] grow(int[] array, int size) {
		if (array == null) {
			return new int[size];
		}
		if (array.length >= size) {
			return array;
		}
		int[] grown = new int[size];
		System.arraycopy(array, 0, grown, 0, array.length);
		return grown;
	}

	public final void translate(int dx, int dy, int dz) {
		for (int v = 0; v < this.verticesCount; v++) {
			this.verticesX[v] += dx;
			this.verticesY[v] += dy;
			this.verticesZ[v] += dz;
		}
		this.boundsValid = false;
	}

	// 128 is unit scale on each axis.
	public final void scale(int sx, int sy, int sz) {
		for (int v = 0; v < this.verticesCount; v++) {
			this.verticesX[v] = this.verticesX[v] * sx / 128;
			this.verticesY[v] = this.verticesY[v] * sy / 128;
			this.verticesZ[v] = this.verticesZ[v] * sz / 128;
		}
		this.boundsValid = false;
	}

	// A quarter turn about the vertical axis: (x, z) becomes (z, -x).
	public final void rotate90() {
		for (int v = 0; v < this.verticesCount; v++) {
			int x = this.verticesX[v];
			this.verticesX[v] = this.verticesZ[v];
			this.verticesZ[v] = -x;
		}
		this.boundsValid = false;
	}

	// Height (up is negative y), depth below the origin and radius, worked out once per change.
	public final void prepare() {
		if (this.boundsValid) {
			return;
		}
		int top = 0;
		int bottom = 0;
		int radiusSquared = 0;
		for (int v = 0; v < this.verticesCount; v++) {
			int x = this.verticesX[v];
			int y = this.verticesY[v];
			int z = this.verticesZ[v];
			if (-y > top) {
				top = -y;
			}
			if (y > bottom) {
				bottom = y;
			}
			int d = x * x + z * z;
			if (d > radiusSquared) {
				radiusSquared = d;
			}
		}
		this.height = top;
		this.bottomY = bottom;
		this.radius = (int) (Math.sqrt((double) radiusSquared) + 0.99D);
		this.boundsValid = true;
	}

	public final void resetBounds() {
		this.boundsValid = false;
	}

	// One step of the model's own frame counter.
	public final void advance() {
		this.frame++;
	}

	public final void setFrameSet(FrameSetLoader frameSet, int frame) {
		this.applyFrameSet(frameSet, frame, null, false);
	}

	// Applies one frame of a frame set. With a mask, only the transforms whose group is listed
	// (maskValue true) or not listed (false) move the model; origins always apply.
	public final void applyFrameSet(FrameSetLoader frameSet, int frame, int[] mask, boolean maskValue) {
		if (this.vertexGroups == null || frame < 0 || frame >= frameSet.frames.length) {
			return;
		}
		FrameInfo info = frameSet.frames[frame];
		if (info == null) {
			return;
		}
		Skeleton skeleton = info.frame;
		originX = 0;
		originY = 0;
		originZ = 0;
		for (int i = 0; i < info.count; i++) {
			int group = info.indices[i];
			int type = skeleton.frameCounts[group];
			if (mask != null && type != 0 && listed(mask, group) != maskValue) {
				continue;
			}
			this.transform(type, skeleton.frameIndices[group], info.deltaX[i], info.deltaY[i], info.deltaZ[i]);
		}
		this.boundsValid = false;
	}

	static boolean listed(int[] mask, int group) {
		for (int m : mask) {
			if (m == group) {
				return true;
			}
		}
		return false;
	}

	// Transform types: 0 sets the pivot (mean of the labelled vertices plus d), 1 moves, 2 turns
	// about the pivot (angles in 256ths of a turn), 3 scales about it (128 unit), 5 changes the
	// alpha of the labelled faces.
	final void transform(int type, int[] labels, int dx, int dy, int dz) {
		if (type == 5) {
			if (this.faceGroups == null || this.faceAlphas == null) {
				return;
			}
			for (int label : labels) {
				if (label < this.faceGroups.length) {
					for (int f : this.faceGroups[label]) {
						int alpha = (this.faceAlphas[f] & 255) + dx * 8;
						this.faceAlphas[f] = (byte) Math.max(0, Math.min(255, alpha));
					}
				}
			}
			return;
		}
		if (type == 0) {
			int count = 0;
			int sx = 0;
			int sy = 0;
			int sz = 0;
			for (int label : labels) {
				if (label < this.vertexGroups.length) {
					for (int v : this.vertexGroups[label]) {
						sx += this.verticesX[v];
						sy += this.verticesY[v];
						sz += this.verticesZ[v];
						count++;
					}
				}
			}
			if (count > 0) {
				originX = sx / count + dx;
				originY = sy / count + dy;
				originZ = sz / count + dz;
			} else {
				originX = dx;
				originY = dy;
				originZ = dz;
			}
			return;
		}
		for (int label : labels) {
			if (label >= this.vertexGroups.length) {
				continue;
			}
			for (int v : this.vertexGroups[label]) {
				if (type == 1) {
					this.verticesX[v] += dx;
					this.verticesY[v] += dy;
					this.verticesZ[v] += dz;
				} else if (type == 2) {
					int x = this.verticesX[v] - originX;
					int y = this.verticesY[v] - originY;
					int z = this.verticesZ[v] - originZ;
					int roll = (dz & 255) * 8;
					int pitch = (dx & 255) * 8;
					int yaw = (dy & 255) * 8;
					if (roll != 0) {
						int t = y * SINE[roll] + x * COSINE[roll] >> 16;
						y = y * COSINE[roll] - x * SINE[roll] >> 16;
						x = t;
					}
					if (pitch != 0) {
						int t = y * COSINE[pitch] - z * SINE[pitch] >> 16;
						z = y * SINE[pitch] + z * COSINE[pitch] >> 16;
						y = t;
					}
					if (yaw != 0) {
						int t = z * SINE[yaw] + x * COSINE[yaw] >> 16;
						z = z * COSINE[yaw] - x * SINE[yaw] >> 16;
						x = t;
					}
					this.verticesX[v] = x + originX;
					this.verticesY[v] = y + originY;
					this.verticesZ[v] = z + originZ;
				} else if (type == 3) {
					this.verticesX[v] = (this.verticesX[v] - originX) * dx / 128 + originX;
					this.verticesY[v] = (this.verticesY[v] - originY) * dy / 128 + originY;
					this.verticesZ[v] = (this.verticesZ[v] - originZ) * dz / 128 + originZ;
				}
			}
		}
	}

	// A skeletal frame: the group curves, then the bones, then alpha.
	public final void setFrame(AsyncModelLoader loader, int frame) {
		Skeleton skeleton = loader.spriteIndex;
		if (loader.primaryGrid != null && this.vertexGroups != null) {
			originX = 0;
			originY = 0;
			originZ = 0;
			for (int group = 0; group < loader.primaryGrid.length; group++) {
				PlayerPreferences[] curves = loader.primaryGrid[group];
				int type = skeleton.frameCounts[group];
				if (curves != null && type != 5) {
					int base = type == 3 ? 128 : 0;
					this.transform(type, skeleton.frameIndices[group], sample(curves, 0, frame, base), sample(curves, 1, frame, base), sample(curves, 2, frame, base));
				}
			}
		}
		ReleaseChannel bones = skeleton.extra;
		if (bones != null && loader.secondaryGrid != null) {
			bones.applyTransforms(loader, frame, null, false);
			this.applyReleaseChannel(bones, loader.progress);
		}
		if (loader.loaded) {
			this.applyMarker(loader, frame);
		}
		this.boundsValid = false;
	}

	static int sample(PlayerPreferences[] curves, int channel, int frame, int base) {
		return channel < curves.length && curves[channel] != null ? (int) curves[channel].sampleAt(frame) : base;
	}

	// The alpha curves of a skeletal frame.
	public final void applyMarker(AsyncModelLoader loader, int frame) {
		Skeleton skeleton = loader.spriteIndex;
		if (loader.primaryGrid == null) {
			return;
		}
		for (int group = 0; group < loader.primaryGrid.length; group++) {
			PlayerPreferences[] curves = loader.primaryGrid[group];
			if (curves != null && skeleton.frameCounts[group] == 5) {
				this.transform(5, skeleton.frameIndices[group], sample(curves, 0, frame, 0), 0, 0);
			}
		}
	}

	// Moves each skinned vertex by its bones: the weighted sum of (inverse bind pose, then the
	// bone's posed world transform) applied to the vertex.
	public final void applyReleaseChannel(ReleaseChannel channel, int progress) {
		if (this.skinBones == null) {
			return;
		}
		Skeleton2[] bones = (Skeleton2[]) channel.models;
		for (int v = 0; v < this.verticesCount; v++) {
			int[] ids = this.skinBones[v];
			if (ids == null || ids.length == 0) {
				continue;
			}
			float x = this.verticesX[v];
			float y = this.verticesY[v];
			float z = this.verticesZ[v];
			float nx = 0.0F;
			float ny = 0.0F;
			float nz = 0.0F;
			float total = 0.0F;
			for (int i = 0; i < ids.length; i++) {
				if (ids[i] < 0 || ids[i] >= bones.length) {
					continue;
				}
				Skeleton2 bone = bones[ids[i]];
				if (bone.inverseBind[progress] == null) {
					bone.inverseBind[progress] = new Matrix4(bone.getBoneTransform(progress));
					bone.inverseBind[progress].invert();
				}
				Matrix4 skin = TileObject.obtain();
				skin.copyFrom(bone.inverseBind[progress]);
				skin.multiply(bone.getWorldTransform());
				float[] m = skin.values;
				float w = this.skinWeights[v][i] / 255.0F;
				nx += w * (x * m[0] + y * m[4] + z * m[8] + m[12]);
				ny += w * (x * m[1] + y * m[5] + z * m[9] + m[13]);
				nz += w * (x * m[2] + y * m[6] + z * m[10] + m[14]);
				total += w;
				skin.recycle();
			}
			if (total > 0.0F) {
				this.verticesX[v] = (int) (nx / total);
				this.verticesY[v] = (int) (ny / total);
				this.verticesZ[v] = (int) (nz / total);
			}
		}
		this.boundsValid = false;
	}

	// Bends the model over the ground as Model3's lit-in-place path does: translucency 0 moves
	// every vertex onto the ground; otherwise only vertices below that height (out of 65536 of
	// modelScale) follow it, fading out towards the top.
	public final AnimatedModel render(int[][] heights, int x, int y, int z, boolean copy, int translucency) {
		this.prepare();
		int minX = x - this.radius;
		int maxX = x + this.radius;
		int minZ = z - this.radius;
		int maxZ = z + this.radius;
		if (minX < 0 || (maxX + 128 >> 7) >= heights.length || minZ < 0 || (maxZ + 128 >> 7) >= heights[0].length) {
			return this;
		}
		minX >>= 7;
		maxX = maxX + 127 >> 7;
		minZ >>= 7;
		maxZ = maxZ + 127 >> 7;
		if (heights[minX][minZ] == y && heights[maxX][minZ] == y && heights[minX][maxZ] == y && heights[maxX][maxZ] == y) {
			return this;
		}
		AnimatedModel model = this;
		if (copy) {
			model = this.copy(true);
		}
		for (int v = 0; v < model.verticesCount; v++) {
			int ground = groundHeight(heights, x + this.verticesX[v], z + this.verticesZ[v]) - y;
			if (translucency == 0) {
				model.verticesY[v] = this.verticesY[v] + ground;
			} else {
				int progress = (-this.verticesY[v] << 16) / this.modelScale;
				if (progress < translucency) {
					model.verticesY[v] = this.verticesY[v] + ground * (translucency - progress) / translucency;
				}
			}
		}
		model.boundsValid = false;
		return model;
	}

	// Ground height at (vx, vz), bilinear within its 128-unit tile. Example: rx 32 with heights
	// 100 and 200 gives (100*96 + 32*200) >> 7 = 125. ObjectDefinition bends Model3 so too.
	static int groundHeight(int[][] heights, int vx, int vz) {
		int rx = vx & 127;
		int rz = vz & 127;
		int gx = vx >> 7;
		int gz = vz >> 7;
		int h = heights[gx][gz] * (128 - rx) + rx * heights[gx + 1][gz] >> 7;
		int h2 = heights[gx][gz + 1] * (128 - rx) + rx * heights[gx + 1][gz + 1] >> 7;
		return h2 * rz + (128 - rz) * h >> 7;
	}

	// Draws at a view offset, turned by yaw and roll and tilted by pitch (2048ths of a turn).
	public final void draw(int yaw, int roll, int pitch, int x, int y, int z) {
		this.drawScaled(yaw, roll, pitch, x, y, z, focalLength);
	}

	public final void drawScaled(int yaw, int roll, int pitch, int x, int y, int z, int zoom) {
		this.project(yaw, roll, pitch, 0, 0, x, y, z, zoom);
		this.fillFaces();
	}

	// Draws in the scene: the model turned by its orientation and placed at x, y, z relative to
	// the camera, which is turned by yaw and tilted by pitch.
	public final void drawInScene(int orientation, int pitch, int yaw, int x, int y, int z) {
		this.project(orientation, 0, 0, yaw, pitch, x, y, z, focalLength);
		this.fillFaces();
	}

	// Whether the point lies in the screen box of the vertices last projected in front of the camera.
	final boolean covers(int x, int y) {
		boolean left = false, right = false, above = false, below = false;
		for (int v = 0; v < this.verticesCount; v++) {
			if (viewZ[v] >= (int) Rasterizer.NEAR) {
				left |= screenX[v] <= x;
				right |= screenX[v] >= x;
				above |= screenY[v] <= y;
				below |= screenY[v] >= y;
			}
		}
		return left && right && above && below;
	}

	final void project(int yaw, int roll, int pitch, int cameraYaw, int cameraPitch, int x, int y, int z, int zoom) {
		int count = this.verticesCount;
		if (screenX.length < count) {
			screenX = new int[count];
			screenY = new int[count];
			viewZ = new int[count];
		}
		RasterContext context = RasterTables.defaultContext;
		yaw &= 2047;
		roll &= 2047;
		pitch &= 2047;
		cameraYaw &= 2047;
		cameraPitch &= 2047;
		for (int v = 0; v < count; v++) {
			int vx = this.verticesX[v];
			int vy = this.verticesY[v];
			int vz = this.verticesZ[v];
			if (roll != 0) {
				int t = vy * SINE[roll] + vx * COSINE[roll] >> 16;
				vy = vy * COSINE[roll] - vx * SINE[roll] >> 16;
				vx = t;
			}
			if (yaw != 0) {
				int t = vz * SINE[yaw] + vx * COSINE[yaw] >> 16;
				vz = vz * COSINE[yaw] - vx * SINE[yaw] >> 16;
				vx = t;
			}
			if (pitch != 0) {
				int t = vy * COSINE[pitch] - vz * SINE[pitch] >> 16;
				vz = vy * SINE[pitch] + vz * COSINE[pitch] >> 16;
				vy = t;
			}
			vx += x;
			vy += y;
			vz += z;
			if (cameraYaw != 0) {
				int t = vz * SINE[cameraYaw] + vx * COSINE[cameraYaw] >> 16;
				vz = vz * COSINE[cameraYaw] - vx * SINE[cameraYaw] >> 16;
				vx = t;
			}
			if (cameraPitch != 0) {
				int t = vy * COSINE[cameraPitch] - vz * SINE[cameraPitch] >> 16;
				vz = vy * SINE[cameraPitch] + vz * COSINE[cameraPitch] >> 16;
				vy = t;
			}
			viewZ[v] = vz;
			if (vz >= (int) Rasterizer.NEAR) {
				screenX[v] = context.centerX + vx * zoom / vz;
				screenY[v] = context.centerY + vy * zoom / vz;
			}
		}
	}

	// Fills the projected faces, farthest first, so a rasterizer without depth test still draws
	// them in order.
	final void fillFaces() {
		int near = (int) Rasterizer.NEAR;
		if (faceOrder.length < this.faceCount) {
			faceOrder = new int[this.faceCount];
			faceDepth = new int[this.faceCount];
		}
		int visible = 0;
		for (int f = 0; f < this.faceCount; f++) {
			int a = this.faceA[f];
			int b = this.faceB[f];
			int c = this.faceC[f];
			if (viewZ[a] < near || viewZ[b] < near || viewZ[c] < near) {
				continue;
			}
			if (this.faceAlphas != null && this.faceAlphas[f] == -1) {
				continue;
			}
			// Back faces (clockwise on screen) are skipped.
			if ((screenX[b] - screenX[a]) * (screenY[c] - screenY[a]) - (screenY[b] - screenY[a]) * (screenX[c] - screenX[a]) <= 0) {
				continue;
			}
			faceOrder[visible] = f;
			faceDepth[visible] = viewZ[a] + viewZ[b] + viewZ[c];
			visible++;
		}
		sortFaces(0, visible - 1);
		SpriteBank bank = RasterTables.defaultContext.spriteBank;
		int size = bank != null ? bank.size : 128;
		for (int i = 0; i < visible; i++) {
			int f = faceOrder[i];
			int a = this.faceA[f];
			int b = this.faceB[f];
			int c = this.faceC[f];
			int colourA = this.tint(this.faceColorA[f]);
			int colourB = this.faceColorC[f] == -1 ? colourA : this.tint(this.faceColorB[f]);
			int colourC = this.faceColorC[f] == -1 ? colourA : this.tint(this.faceColorC[f]);
			if (this.faceTextures != null && this.faceTextures[f] != -1) {
				RasterTables.drawTexturedTriangle(screenX[a], screenY[a], screenX[b], screenY[b], screenX[c], screenY[c], viewZ[a], viewZ[b], viewZ[c], 0, 0, size - 1, 0, 0, size - 1, colourA, colourB, colourC, this.faceTextures[f], size, 0, 0);
			} else {
				RasterTables.drawFlatTriangle(screenX[a], screenY[a], screenX[b], screenY[b], screenX[c], screenY[c], viewZ[a], viewZ[b], viewZ[c], colourA, colourB, colourC);
			}
		}
	}

	// Farthest first.
	static void sortFaces(int lo, int hi) {
		while (lo < hi) {
			int pivot = faceDepth[lo + hi >>> 1];
			int i = lo;
			int j = hi;
			while (i <= j) {
				while (faceDepth[i] > pivot) {
					i++;
				}
				while (faceDepth[j] < pivot) {
					j--;
				}
				if (i <= j) {
					int t = faceDepth[i];
					faceDepth[i] = faceDepth[j];
					faceDepth[j] = t;
					t = faceOrder[i];
					faceOrder[i] = faceOrder[j];
					faceOrder[j] = t;
					i++;
					j--;
				}
			}
			sortFaces(lo, j);
			lo = i;
		}
	}

	// Blends an HSL colour towards the override by tintMode / 128.
	final int tint(int hsl) {
		if (this.tintMode == 0) {
			return hsl;
		}
		int amount = Math.min(this.tintMode, 128);
		int hue = hsl >> 10 & 63;
		int saturation = hsl >> 7 & 7;
		int lightness = hsl & 127;
		hue += (this.tintA - hue) * amount >> 7;
		saturation += (this.tintB - saturation) * amount >> 7;
		lightness += (this.tintC - lightness) * amount >> 7;
		return (hue & 63) << 10 | (saturation & 7) << 7 | lightness & 127;
	}
}
