package app.render;

/**
 * Unlit model data: vertices, triangles (faceA/B/C index vertices), per-face colour, texture,
 * alpha and shading, and the lighting values it is lit with. Parts merge into one model.
 *
 * Model files (one per group of the models archive) are the project's own plain layout, read by
 * load: u16 vertex count, u16 face count, u8 flags, s8 priority; per vertex s16 x, y, z; per face
 * u16 a, b, c (clockwise seen from outside, y down); per face u16 colour; then, by flag bit: 1 per-face type bytes (bit 0 flat shaded),
 * 2 per-face alpha bytes, 4 per-face s16 texture ids (-1 none), 8 per-vertex group labels (u8),
 * 16 per-face group labels (u8), 32 per vertex u8 bone count and that many (u8 bone, u8 weight).
 */
public class Model3 extends Model {
	// Sine and cosine of i * 2pi / 2048, scaled by 65536.
	public static final int[] SINE = new int[2048];
	public static final int[] COSINE = new int[2048];
	public static int defaultFlags = 0;

	public int vertexCount;
	public int[] vertexX;
	public int[] vertexY;
	public int[] vertexZ;
	public int faceCount;
	public int[] faceA;
	public int[] faceB;
	public int[] faceC;
	public byte[] faceTypes;
	public byte[] faceAlphas;
	public byte[] faceMaterials;
	public byte[] faceShading;
	public short[] faceColors;
	public short[] faceTextures;
	public int textureCount;
	public byte priority;
	public int minX;
	public int minY;
	public int minZ;
	public int sizeX;
	public int sizeY;
	public int sizeZ;
	public int radius;
	public int bits;
	public int ambient;
	public int contrast;
	public int attenuation;
	public int scaleX;
	public int scaleY;
	public int scaleZ;
	public short lightPitch;
	public short lightYaw;
	public boolean dirty;
	public int boundMinX;
	public int boundMaxX;
	public int boundMinZ;
	public int boundMaxZ;
	// Group labels that animation frames move (vertices) and fade (faces).
	public int[] vertexSkins;
	public int[] faceSkins;
	public int[][] skinBones;
	public int[][] skinWeights;
	// Summed face normals per vertex (each face normal scaled to length 256).
	public int[] normalX;
	public int[] normalY;
	public int[] normalZ;
	// Faces hidden where a neighbouring model covers them (mergeNormals).
	public boolean[] faceHidden;

	static {
		for (int i = 0; i < 2048; i++) {
			SINE[i] = (int) (65536.0D * Math.sin((double) i * Math.PI / 1024.0D));
			COSINE[i] = (int) (65536.0D * Math.cos((double) i * Math.PI / 1024.0D));
		}
	}

	public Model3() {
	}

	public Model3(int flags) {
		this.bits = flags;
	}

	// Joins the first count parts (null ones skipped) into one model; arrays a part lacks are
	// filled with defaults where another part has them.
	public Model3(Model3[] parts, int count) {
		boolean types = false;
		boolean alphas = false;
		boolean materials = false;
		boolean shading = false;
		boolean textures = false;
		for (int i = 0; i < count; i++) {
			Model3 part = parts[i];
			if (part != null) {
				this.vertexCount += part.vertexCount;
				this.faceCount += part.faceCount;
				this.textureCount += part.textureCount;
				types |= part.faceTypes != null;
				alphas |= part.faceAlphas != null;
				materials |= part.faceMaterials != null;
				shading |= part.faceShading != null;
				textures |= part.faceTextures != null;
				if (part.priority > this.priority) {
					this.priority = part.priority;
				}
			}
		}
		this.vertexX = new int[this.vertexCount];
		this.vertexY = new int[this.vertexCount];
		this.vertexZ = new int[this.vertexCount];
		this.faceA = new int[this.faceCount];
		this.faceB = new int[this.faceCount];
		this.faceC = new int[this.faceCount];
		this.faceColors = new short[this.faceCount];
		if (types) {
			this.faceTypes = new byte[this.faceCount];
		}
		if (alphas) {
			this.faceAlphas = new byte[this.faceCount];
		}
		if (materials) {
			this.faceMaterials = new byte[this.faceCount];
		}
		if (shading) {
			this.faceShading = new byte[this.faceCount];
		}
		if (textures) {
			this.faceTextures = new short[this.faceCount];
		}
		int vertexBase = 0;
		int face = 0;
		for (int i = 0; i < count; i++) {
			Model3 part = parts[i];
			if (part == null) {
				continue;
			}
			System.arraycopy(part.vertexX, 0, this.vertexX, vertexBase, part.vertexCount);
			System.arraycopy(part.vertexY, 0, this.vertexY, vertexBase, part.vertexCount);
			System.arraycopy(part.vertexZ, 0, this.vertexZ, vertexBase, part.vertexCount);
			for (int f = 0; f < part.faceCount; f++, face++) {
				this.faceA[face] = part.faceA[f] + vertexBase;
				this.faceB[face] = part.faceB[f] + vertexBase;
				this.faceC[face] = part.faceC[f] + vertexBase;
				this.faceColors[face] = part.faceColors[f];
				if (types && part.faceTypes != null) {
					this.faceTypes[face] = part.faceTypes[f];
				}
				if (alphas && part.faceAlphas != null) {
					this.faceAlphas[face] = part.faceAlphas[f];
				}
				if (materials) {
					this.faceMaterials[face] = part.faceMaterials != null ? part.faceMaterials[f] : -1;
				}
				if (shading && part.faceShading != null) {
					this.faceShading[face] = part.faceShading[f];
				}
				if (textures) {
					this.faceTextures[face] = part.faceTextures != null ? part.faceTextures[f] : -1;
				}
			}
			if (part.vertexSkins != null) {
				if (this.vertexSkins == null) {
					this.vertexSkins = new int[this.vertexCount];
				}
				System.arraycopy(part.vertexSkins, 0, this.vertexSkins, vertexBase, part.vertexCount);
			}
			if (part.faceSkins != null) {
				if (this.faceSkins == null) {
					this.faceSkins = new int[this.faceCount];
				}
				System.arraycopy(part.faceSkins, 0, this.faceSkins, face - part.faceCount, part.faceCount);
			}
			if (part.skinBones != null) {
				if (this.skinBones == null) {
					this.skinBones = new int[this.vertexCount][];
					this.skinWeights = new int[this.vertexCount][];
				}
				System.arraycopy(part.skinBones, 0, this.skinBones, vertexBase, part.vertexCount);
				System.arraycopy(part.skinWeights, 0, this.skinWeights, vertexBase, part.vertexCount);
			}
			vertexBase += part.vertexCount;
		}
	}

	public final void recolor(short from, short to) {
		for (int f = 0; f < this.faceCount; f++) {
			if (this.faceColors[f] == from) {
				this.faceColors[f] = to;
			}
		}
	}

	public final void retexture(short from, short to) {
		if (this.faceTextures == null) {
			return;
		}
		for (int f = 0; f < this.faceCount; f++) {
			if (this.faceTextures[f] == from) {
				this.faceTextures[f] = to;
			}
		}
	}

	public final void translate(int dx, int dy, int dz) {
		for (int v = 0; v < this.vertexCount; v++) {
			this.vertexX[v] += dx;
			this.vertexY[v] += dy;
			this.vertexZ[v] += dz;
		}
		this.refreshNormals();
	}

	// 128 is unit scale on each axis.
	public final void scale(int sx, int sy, int sz) {
		for (int v = 0; v < this.vertexCount; v++) {
			this.vertexX[v] = this.vertexX[v] * sx / 128;
			this.vertexY[v] = this.vertexY[v] * sy / 128;
			this.vertexZ[v] = this.vertexZ[v] * sz / 128;
		}
		this.refreshNormals();
	}

	// Flips z and reverses each triangle's winding so faces still point outwards.
	public final void mirror() {
		for (int v = 0; v < this.vertexCount; v++) {
			this.vertexZ[v] = -this.vertexZ[v];
		}
		for (int f = 0; f < this.faceCount; f++) {
			int a = this.faceA[f];
			this.faceA[f] = this.faceC[f];
			this.faceC[f] = a;
		}
		this.refreshNormals();
	}

	// Vertices moved: bounds and lighting must be worked out again.
	public final void refreshNormals() {
		this.dirty = true;
	}

	public final void computeBounds() {
		int minX = 32767;
		int maxX = -32768;
		int minZ = 32767;
		int maxZ = -32768;
		for (int v = 0; v < this.vertexCount; v++) {
			int x = this.vertexX[v];
			int z = this.vertexZ[v];
			if (x < minX) {
				minX = x;
			}
			if (x > maxX) {
				maxX = x;
			}
			if (z < minZ) {
				minZ = z;
			}
			if (z > maxZ) {
				maxZ = z;
			}
		}
		this.boundMinX = minX;
		this.boundMaxX = maxX;
		this.boundMinZ = minZ;
		this.boundMaxZ = maxZ;
	}

	// Decodes a model file (layout in the class comment); null while its group is not loaded.
	public static Model3 load(int id, Archive archive) {
		byte[] data = archive == null ? null : archive.getFile(id, 0);
		if (data == null) {
			return null;
		}
		ByteReader in = new ByteReader(data);
		Model3 model = new Model3(defaultFlags);
		int vertices = in.readUnsignedShort();
		int faces = in.readUnsignedShort();
		int flags = in.readUnsignedByte();
		model.priority = in.readSignedByte();
		model.vertexCount = vertices;
		model.faceCount = faces;
		model.vertexX = new int[vertices];
		model.vertexY = new int[vertices];
		model.vertexZ = new int[vertices];
		for (int v = 0; v < vertices; v++) {
			model.vertexX[v] = in.readShortSigned();
			model.vertexY[v] = in.readShortSigned();
			model.vertexZ[v] = in.readShortSigned();
		}
		model.faceA = new int[faces];
		model.faceB = new int[faces];
		model.faceC = new int[faces];
		for (int f = 0; f < faces; f++) {
			model.faceA[f] = in.readUnsignedShort();
			model.faceB[f] = in.readUnsignedShort();
			model.faceC[f] = in.readUnsignedShort();
		}
		model.faceColors = new short[faces];
		for (int f = 0; f < faces; f++) {
			model.faceColors[f] = (short) in.readUnsignedShort();
		}
		if ((flags & 1) != 0) {
			model.faceTypes = new byte[faces];
			for (int f = 0; f < faces; f++) {
				model.faceTypes[f] = in.readSignedByte();
			}
		}
		if ((flags & 2) != 0) {
			model.faceAlphas = new byte[faces];
			for (int f = 0; f < faces; f++) {
				model.faceAlphas[f] = in.readSignedByte();
			}
		}
		if ((flags & 4) != 0) {
			model.faceTextures = new short[faces];
			for (int f = 0; f < faces; f++) {
				model.faceTextures[f] = (short) in.readShortSigned();
				if (model.faceTextures[f] != -1) {
					model.textureCount++;
				}
			}
		}
		if ((flags & 8) != 0) {
			model.vertexSkins = new int[vertices];
			for (int v = 0; v < vertices; v++) {
				model.vertexSkins[v] = in.readUnsignedByte();
			}
		}
		if ((flags & 16) != 0) {
			model.faceSkins = new int[faces];
			for (int f = 0; f < faces; f++) {
				model.faceSkins[f] = in.readUnsignedByte();
			}
		}
		if ((flags & 32) != 0) {
			model.skinBones = new int[vertices][];
			model.skinWeights = new int[vertices][];
			for (int v = 0; v < vertices; v++) {
				int count = in.readUnsignedByte();
				model.skinBones[v] = new int[count];
				model.skinWeights[v] = new int[count];
				for (int i = 0; i < count; i++) {
					model.skinBones[v][i] = in.readUnsignedByte();
					model.skinWeights[v][i] = in.readUnsignedByte();
				}
			}
		}
		model.dirty = true;
		return model;
	}

	// Sums each face's normal into its three vertices and takes the light values kept in
	// lightPitch (ambient) and lightYaw (contrast).
	public final void applyLighting() {
		this.normalX = new int[this.vertexCount];
		this.normalY = new int[this.vertexCount];
		this.normalZ = new int[this.vertexCount];
		for (int f = 0; f < this.faceCount; f++) {
			int[] n = this.faceNormal(f);
			int a = this.faceA[f];
			int b = this.faceB[f];
			int c = this.faceC[f];
			this.normalX[a] += n[0];
			this.normalY[a] += n[1];
			this.normalZ[a] += n[2];
			this.normalX[b] += n[0];
			this.normalY[b] += n[1];
			this.normalZ[b] += n[2];
			this.normalX[c] += n[0];
			this.normalY[c] += n[1];
			this.normalZ[c] += n[2];
		}
		if (this.lightPitch != 0 || this.lightYaw != 0) {
			this.ambient = this.lightPitch;
			this.contrast = this.lightYaw;
		}
		this.computeBounds();
		this.dirty = false;
	}

	// Normal of face f scaled to length 256 (zero for a degenerate face).
	final int[] faceNormal(int f) {
		int a = this.faceA[f];
		int b = this.faceB[f];
		int c = this.faceC[f];
		long ux = this.vertexX[b] - this.vertexX[a];
		long uy = this.vertexY[b] - this.vertexY[a];
		long uz = this.vertexZ[b] - this.vertexZ[a];
		long vx = this.vertexX[c] - this.vertexX[a];
		long vy = this.vertexY[c] - this.vertexY[a];
		long vz = this.vertexZ[c] - this.vertexZ[a];
		// Corners run clockwise seen from outside (y down), so v x u points outwards.
		double nx = vy * uz - vz * uy;
		double ny = vz * ux - vx * uz;
		double nz = vx * uy - vy * ux;
		double length = Math.sqrt(nx * nx + ny * ny + nz * nz);
		if (length == 0.0D) {
			return new int[3];
		}
		return new int[] {(int) (nx * 256.0D / length), (int) (ny * 256.0D / length), (int) (nz * 256.0D / length)};
	}

	// Where a vertex of b (moved by dx, dy, dz) meets one of a, both get the sum of their normals
	// so the seam shades smoothly; with hideShared, faces of either lying wholly on shared
	// vertices are hidden.
	public static void mergeNormals(Model3 a, Model3 b, int dx, int dy, int dz, boolean hideShared) {
		if (a.normalX == null || a.dirty) {
			a.applyLighting();
		}
		if (b.normalX == null || b.dirty) {
			b.applyLighting();
		}
		java.util.HashMap<Long, Integer> positions = new java.util.HashMap<Long, Integer>();
		for (int v = 0; v < a.vertexCount; v++) {
			positions.put(key(a.vertexX[v], a.vertexY[v], a.vertexZ[v]), v);
		}
		boolean[] sharedA = new boolean[a.vertexCount];
		boolean[] sharedB = new boolean[b.vertexCount];
		boolean any = false;
		for (int v = 0; v < b.vertexCount; v++) {
			Integer match = positions.get(key(b.vertexX[v] + dx, b.vertexY[v] + dy, b.vertexZ[v] + dz));
			if (match == null) {
				continue;
			}
			int w = match;
			int x = a.normalX[w];
			int y = a.normalY[w];
			int z = a.normalZ[w];
			a.normalX[w] += b.normalX[v];
			a.normalY[w] += b.normalY[v];
			a.normalZ[w] += b.normalZ[v];
			b.normalX[v] += x;
			b.normalY[v] += y;
			b.normalZ[v] += z;
			sharedA[w] = true;
			sharedB[v] = true;
			any = true;
		}
		if (hideShared && any) {
			a.hideFaces(sharedA);
			b.hideFaces(sharedB);
		}
	}

	static long key(int x, int y, int z) {
		return ((long) (x & 0xFFFFF) << 40) | ((long) (y & 0xFFFFF) << 20) | (long) (z & 0xFFFFF);
	}

	final void hideFaces(boolean[] shared) {
		for (int f = 0; f < this.faceCount; f++) {
			if (shared[this.faceA[f]] && shared[this.faceB[f]] && shared[this.faceC[f]]) {
				if (this.faceHidden == null) {
					this.faceHidden = new boolean[this.faceCount];
				}
				this.faceHidden[f] = true;
			}
		}
	}

	// The drawable model: each corner lit by ambient plus contrast times the cosine between its
	// normal and the light (lx, ly, lz), as a factor on the colour's lightness (64 keeps it).
	public final AnimatedModel light(int ambient, int contrast, int lx, int ly, int lz) {
		if (this.normalX == null || this.dirty) {
			this.applyLighting();
		}
		AnimatedModel model = new AnimatedModel();
		model.modelScale = this.modelScale;
		model.verticesCount = this.vertexCount;
		model.verticesX = this.vertexX.clone();
		model.verticesY = this.vertexY.clone();
		model.verticesZ = this.vertexZ.clone();
		model.faceCount = this.faceCount;
		model.faceA = this.faceA;
		model.faceB = this.faceB;
		model.faceC = this.faceC;
		model.faceTextures = this.faceTextures;
		model.textureCount = this.textureCount;
		model.priority = this.priority;
		if (this.faceAlphas != null || this.faceHidden != null) {
			model.faceAlphas = this.faceAlphas != null ? this.faceAlphas.clone() : new byte[this.faceCount];
		}
		model.faceColorA = new int[this.faceCount];
		model.faceColorB = new int[this.faceCount];
		model.faceColorC = new int[this.faceCount];
		double lightLength = Math.sqrt((double) (lx * lx + ly * ly + lz * lz));
		if (lightLength == 0.0D) {
			lightLength = 1.0D;
		}
		for (int f = 0; f < this.faceCount; f++) {
			if (this.faceHidden != null && this.faceHidden[f]) {
				model.faceAlphas[f] = -1;
			}
			boolean textured = this.faceTextures != null && this.faceTextures[f] != -1;
			int colour = this.faceColors[f] & 0xFFFF;
			if (this.faceTypes != null && (this.faceTypes[f] & 1) != 0) {
				int[] n = this.faceNormal(f);
				model.faceColorA[f] = shade(colour, intensity(ambient, contrast, lx, ly, lz, lightLength, n[0], n[1], n[2]), textured);
				model.faceColorC[f] = -1;
			} else {
				int a = this.faceA[f];
				int b = this.faceB[f];
				int c = this.faceC[f];
				model.faceColorA[f] = shade(colour, intensity(ambient, contrast, lx, ly, lz, lightLength, this.normalX[a], this.normalY[a], this.normalZ[a]), textured);
				model.faceColorB[f] = shade(colour, intensity(ambient, contrast, lx, ly, lz, lightLength, this.normalX[b], this.normalY[b], this.normalZ[b]), textured);
				model.faceColorC[f] = shade(colour, intensity(ambient, contrast, lx, ly, lz, lightLength, this.normalX[c], this.normalY[c], this.normalZ[c]), textured);
			}
		}
		model.vertexGroups = groups(this.vertexSkins, this.vertexCount);
		model.faceGroups = groups(this.faceSkins, this.faceCount);
		if (model.faceGroups != null && model.faceAlphas == null) {
			model.faceAlphas = new byte[this.faceCount];
		}
		model.skinBones = this.skinBones;
		model.skinWeights = this.skinWeights;
		model.prepare();
		return model;
	}

	static int intensity(int ambient, int contrast, int lx, int ly, int lz, double lightLength, int nx, int ny, int nz) {
		double length = Math.sqrt((double) nx * nx + (double) ny * ny + (double) nz * nz);
		if (length == 0.0D) {
			return ambient;
		}
		return ambient + (int) ((double) contrast * (double) (lx * nx + ly * ny + lz * nz) / (lightLength * length * 16.0D));
	}

	// Textured faces keep only the light (0..127); coloured ones scale their lightness by it.
	static int shade(int hsl, int light, boolean textured) {
		if (textured) {
			return Math.max(2, Math.min(126, light));
		}
		int lightness = Math.max(2, Math.min(126, (hsl & 127) * light >> 6));
		return hsl & 0xFF80 | lightness;
	}

	// Indices grouped by label: groups[label] lists the entries carrying it.
	static int[][] groups(int[] labels, int count) {
		if (labels == null) {
			return null;
		}
		int max = 0;
		for (int i = 0; i < count; i++) {
			max = Math.max(max, labels[i]);
		}
		int[] sizes = new int[max + 1];
		for (int i = 0; i < count; i++) {
			sizes[labels[i]]++;
		}
		int[][] groups = new int[max + 1][];
		for (int g = 0; g <= max; g++) {
			groups[g] = new int[sizes[g]];
			sizes[g] = 0;
		}
		for (int i = 0; i < count; i++) {
			groups[labels[i]][sizes[labels[i]]++] = i;
		}
		return groups;
	}

	// A model left unlit in the scene (lit in place by applyLighting) is lit when drawn.
	@Override
	public AnimatedModel getModel() {
		return this.light(this.ambient, this.contrast, -50, -10, -50);
	}
}
