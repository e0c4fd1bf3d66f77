package app.render;

/**
 * Unlit model data: vertices, triangles (faceA/B/C index vertices), per-face colour, texture,
 * alpha and shading, and the lighting values it is lit with. Parts merge into one model.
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
}
