package app.render;

/**
 * The 3D scene graph: per plane and tile a Character holding its ground, wall, wall decoration,
 * ground decoration, ground items and up to five objects (locs and actors spanning tiles). draw
 * walks the tiles from the farthest to the camera and draws what each holds through the camera.
 * Positions are scene units, 128 per tile; heights grow downwards.
 */
public final class SceneRenderer {
	// Occluders (walls and floors that hide what is behind them) per level.
	public static final java.util.ArrayList<int[]>[] occluders = newOccluderLists();
	// Tiles drawn around the camera in each direction.
	public static int drawDistance = 25;

	public final int planes;
	public final int width;
	public final int length;
	public final int[][][] heights;
	public final Character[][][] tiles;
	// Decoration offset of the wall on each tile (16 when none was set).
	public final int[][][] wallOffsets;
	// Actors and effects placed for one frame, removed after it is drawn.
	public SceneObject[] tempEntities = new SceneObject[100];
	public int tempEntityCount;
	int cycle;

	// Camera of the draw under way.
	int cameraX;
	int cameraY;
	int cameraZ;
	int cameraPitch;
	int cameraYaw;
	// Whether the plane being drawn is the one a walk click waits on (WorldClickState).
	boolean picking;

	public SceneRenderer(int planes, int width, int length, int[][][] heights) {
		this.planes = planes;
		this.width = width;
		this.length = length;
		this.heights = heights;
		this.tiles = new Character[planes][width][length];
		this.wallOffsets = new int[planes][width][length];
	}

	@SuppressWarnings("unchecked")
	static java.util.ArrayList<int[]>[] newOccluderLists() {
		java.util.ArrayList<int[]>[] lists = new java.util.ArrayList[4];
		for (int i = 0; i < 4; i++) {
			lists[i] = new java.util.ArrayList<int[]>();
		}
		return lists;
	}

	// Empties every tile and the occluders, for a new region.
	public final void clear() {
		for (int p = 0; p < this.planes; p++) {
			for (int x = 0; x < this.width; x++) {
				for (int y = 0; y < this.length; y++) {
					this.tiles[p][x][y] = null;
					this.wallOffsets[p][x][y] = 16;
				}
			}
		}
		for (java.util.ArrayList<int[]> list : occluders) {
			list.clear();
		}
		for (int i = 0; i < this.tempEntityCount; i++) {
			this.tempEntities[i] = null;
		}
		this.tempEntityCount = 0;
	}

	// Type 1 stands at a fixed x, 2 at a fixed y (scene units), 4 is a level floor.
	public static void addOccluder(int level, int type, int minX, int maxX, int minY, int maxY, int top, int bottom) {
		occluders[level].add(new int[] {type, minX, maxX, minY, maxY, top, bottom});
	}

	final Character tile(int plane, int x, int y) {
		Character tile = this.tiles[plane][x][y];
		if (tile == null) {
			tile = this.tiles[plane][x][y] = new Character(plane, x, y);
		}
		return tile;
	}

	public final int getTileHeight(int plane, int x, int y) {
		return this.heights[plane][x][y];
	}

	// Ground of a tile: shape 0 is plain underlay; colour -2 (overlay) is not drawn.
	public final void addTile(int plane, int x, int y, int shape, int rotation, int texture, int swHeight, int seHeight, int neHeight, int nwHeight, int swUnder, int seUnder, int neUnder, int nwUnder, int swOver, int seOver, int neOver, int nwOver, int underlayRgb, int overlayRgb) {
		CharacterAnimation ground = new CharacterAnimation();
		ground.shape = shape;
		ground.rotation = rotation;
		ground.texture = texture;
		ground.heights[0] = swHeight;
		ground.heights[1] = seHeight;
		ground.heights[2] = neHeight;
		ground.heights[3] = nwHeight;
		ground.underlay[0] = swUnder;
		ground.underlay[1] = seUnder;
		ground.underlay[2] = neUnder;
		ground.underlay[3] = nwUnder;
		ground.overlay[0] = swOver;
		ground.overlay[1] = seOver;
		ground.overlay[2] = neOver;
		ground.overlay[3] = nwOver;
		ground.underlayRgb = underlayRgb;
		ground.overlayRgb = overlayRgb;
		this.tile(plane, x, y).animation = ground;
	}

	public final void addGroundDecor(int plane, int x, int y, int height, Model model, long tag, int flags) {
		if (model == null) {
			return;
		}
		ObjectEntry decor = new ObjectEntry();
		decor.model = model;
		decor.tileX = x * 128 + 64;
		decor.tileY = y * 128 + 64;
		decor.level = height;
		decor.uid = tag;
		decor.flags = flags;
		this.tile(plane, x, y).stats = decor;
	}

	public final void addWallObject(int plane, int x, int y, int height, Model modelA, Model modelB, int angleA, int angleB, long tag, int flags) {
		if (modelA == null && modelB == null) {
			return;
		}
		StringUtils wall = new StringUtils();
		wall.stamp = tag;
		wall.flags = flags;
		wall.columnCount = x * 128 + 64;
		wall.stepCount = y * 128 + 64;
		wall.rowCount = height;
		wall.head = modelA;
		wall.tail = modelB;
		wall.startIndex = angleA;
		wall.endIndex = angleB;
		this.tile(plane, x, y).movement = wall;
	}

	public final void addDecoration(int plane, int x, int y, int height, Model modelA, Model modelB, int angleA, int angleB, int offsetX, int offsetY, long tag, int flags) {
		if (modelA == null) {
			return;
		}
		CharacterSprite decoration = new CharacterSprite();
		decoration.key = tag;
		decoration.flags = flags;
		decoration.x = x * 128 + 64;
		decoration.y = y * 128 + 64;
		decoration.height = height;
		decoration.layerA = modelA;
		decoration.layerB = modelB;
		decoration.angleA = angleA;
		decoration.angleB = angleB;
		decoration.offsetX = offsetX;
		decoration.offsetY = offsetY;
		this.tile(plane, x, y).sprite = decoration;
	}

	public final void setBlockFlags(int plane, int x, int y, int wallOffset) {
		this.wallOffsets[plane][x][y] = wallOffset;
	}

	// A loc over sizeX by sizeY tiles; false when a tile it covers is full.
	public final boolean addObject(int plane, int x, int y, int height, int sizeX, int sizeY, Model model, int orientation, long tag, int flags) {
		if (model == null) {
			return true;
		}
		return this.place(plane, x, y, sizeX, sizeY, x * 128 + 64 * sizeX, y * 128 + 64 * sizeY, height, model, orientation, tag, flags) != null;
	}

	// An actor or effect at scene position x, y covering size units around it, placed for this
	// frame only (tempEntities). The actor flag is not used by this scene's ordering.
	public final boolean addEntity(int plane, int x, int y, int height, int size, Model model, int orientation, long tag, boolean actor) {
		return this.enqueueActor(plane, x, y, height, size, model, orientation, tag, 0);
	}

	// Players and npcs pass their sequence's draw flag (ClientState2.connectionOpen) as flags 1.
	public final boolean enqueueActor(int plane, int x, int y, int height, int size, Model model, int orientation, long tag, boolean flag) {
		return this.enqueueActor(plane, x, y, height, size, model, orientation, tag, flag ? 1 : 0);
	}

	public final boolean enqueueActor(int plane, int x, int y, int height, int size, Model model, int orientation, long tag, int flags) {
		int minX = Math.max(0, (x - size) / 128);
		int minY = Math.max(0, (y - size) / 128);
		int maxX = Math.min(this.width - 1, (x + size) / 128);
		int maxY = Math.min(this.length - 1, (y + size) / 128);
		if (minX > maxX || minY > maxY) {
			return false;
		}
		return this.drawActor(plane, maxY - minY + 1, minX, minY, maxX - minX + 1, x, y, height, model, orientation, true, tag, flags);
	}

	// An actor over the given tiles (sizeY comes before the corner, as its callers pass it).
	public final boolean drawActor(int plane, int sizeY, int minX, int minY, int sizeX, int x, int y, int height, Model model, int orientation, boolean actor, long tag, int flags) {
		if (model == null) {
			return true;
		}
		SceneObject object = this.place(plane, minX, minY, sizeX, sizeY, x, y, height, model, orientation, tag, flags);
		if (object == null) {
			return false;
		}
		if (this.tempEntityCount == this.tempEntities.length) {
			this.tempEntities = java.util.Arrays.copyOf(this.tempEntities, this.tempEntityCount * 2);
		}
		this.tempEntities[this.tempEntityCount++] = object;
		return true;
	}

	final SceneObject place(int plane, int x, int y, int sizeX, int sizeY, int sceneX, int sceneY, int height, Model model, int orientation, long tag, int flags) {
		for (int tx = x; tx < x + sizeX; tx++) {
			for (int ty = y; ty < y + sizeY; ty++) {
				if (tx < 0 || ty < 0 || tx >= this.width || ty >= this.length) {
					return null;
				}
				Character tile = this.tiles[plane][tx][ty];
				if (tile != null && tile.effectCount >= tile.effects.length) {
					return null;
				}
			}
		}
		SceneObject object = new SceneObject();
		object.plane = plane;
		object.model = model;
		object.minX = x;
		object.minY = y;
		object.maxX = x + sizeX - 1;
		object.maxY = y + sizeY - 1;
		object.x = sceneX;
		object.y = sceneY;
		object.height = height;
		object.orientation = orientation;
		object.tag = tag;
		object.flags = flags;
		for (int tx = x; tx < x + sizeX; tx++) {
			for (int ty = y; ty < y + sizeY; ty++) {
				Character tile = this.tile(plane, tx, ty);
				tile.effects[tile.effectCount++] = object;
			}
		}
		return object;
	}

	public final void removeObject(SceneObject object) {
		for (int tx = object.minX; tx <= object.maxX; tx++) {
			for (int ty = object.minY; ty <= object.maxY; ty++) {
				Character tile = this.tiles[object.plane][tx][ty];
				if (tile == null) {
					continue;
				}
				for (int i = 0; i < tile.effectCount; i++) {
					if (tile.effects[i] == object) {
						System.arraycopy(tile.effects, i + 1, tile.effects, i, tile.effectCount - i - 1);
						tile.effects[--tile.effectCount] = null;
						break;
					}
				}
			}
		}
	}

	public final void removeEntity(SceneObject entity) {
		this.removeObject(entity);
	}

	// The loc (tag kind 2) anchored at this tile.
	public final SceneObject findSpan(int plane, int x, int y) {
		Character tile = this.tiles[plane][x][y];
		if (tile == null) {
			return null;
		}
		for (int i = 0; i < tile.effectCount; i++) {
			SceneObject object = tile.effects[i];
			if ((int) (object.tag >>> 14 & 3L) == 2 && object.minX == x && object.minY == y) {
				return object;
			}
		}
		return null;
	}

	public final long getWallKey(int plane, int x, int y) {
		Character tile = this.tiles[plane][x][y];
		return tile == null || tile.movement == null ? 0L : tile.movement.stamp;
	}

	// Key of the loc anchored at this tile (0 when none).
	public final long getFloorKey(int plane, int x, int y) {
		SceneObject object = this.findSpan(plane, x, y);
		return object == null ? 0L : object.tag;
	}

	public final long getDecorKey(int plane, int x, int y) {
		Character tile = this.tiles[plane][x][y];
		return tile == null || tile.stats == null ? 0L : tile.stats.uid;
	}

	// Placement flags (type | orientation << 6) of whatever on the tile carries this key; -1
	// when nothing does.
	public final int getTileInfo(int plane, long key, int x, int y) {
		Character tile = this.tiles[plane][x][y];
		if (tile == null) {
			return -1;
		}
		if (tile.movement != null && tile.movement.stamp == key) {
			return tile.movement.flags & 255;
		}
		if (tile.sprite != null && tile.sprite.key == key) {
			return tile.sprite.flags & 255;
		}
		if (tile.stats != null && tile.stats.uid == key) {
			return tile.stats.flags & 255;
		}
		for (int i = 0; i < tile.effectCount; i++) {
			if (tile.effects[i].tag == key) {
				return tile.effects[i].flags & 255;
			}
		}
		return -1;
	}

	// Shares vertex normals between a model and the Model3s on the tiles it touches, before
	// they are lit, so seams between neighbouring locs shade smoothly.
	public final void mergeLocalNormals(Model3 model, int plane, int x, int y, int sizeX, int sizeY) {
		int height = this.heights[plane][x][y];
		for (int tx = x - 1; tx <= x + sizeX; tx++) {
			for (int ty = y - 1; ty <= y + sizeY; ty++) {
				if (tx < 0 || ty < 0 || tx >= this.width || ty >= this.length) {
					continue;
				}
				Character tile = this.tiles[plane][tx][ty];
				if (tile == null) {
					continue;
				}
				int dx = (tx - x) * 128;
				int dy = this.heights[plane][tx][ty] - height;
				int dz = (ty - y) * 128;
				if (tile.movement != null) {
					merge(model, tile.movement.head, dx, dy, dz);
					merge(model, tile.movement.tail, dx, dy, dz);
				}
				for (int i = 0; i < tile.effectCount; i++) {
					SceneObject object = tile.effects[i];
					if (object.minX == tx && object.minY == ty) {
						int ox = (object.maxX - object.minX + 1 - sizeX) * 64;
						int oz = (object.maxY - object.minY + 1 - sizeY) * 64;
						merge(model, object.model, dx + ox, dy, dz + oz);
					}
				}
			}
		}
	}

	static void merge(Model3 model, Model other, int dx, int dy, int dz) {
		if (other instanceof Model3 && other != model) {
			Model3.mergeNormals(model, (Model3) other, dx, dy, dz, false);
		}
	}

	// Draws the scene from the camera at x, y (height), z turned by yaw and tilted by pitch,
	// showing the tiles whose render plane is at most maxPlane.
	public final void draw(int x, int y, int z, int pitch, int yaw, int maxPlane) {
		this.cycle++;
		this.cameraX = x;
		this.cameraY = y;
		this.cameraZ = z;
		this.cameraPitch = pitch & 2047;
		this.cameraYaw = yaw & 2047;
		int tileX = x >> 7;
		int tileY = z >> 7;
		RasterContext context = RasterTables.defaultContext;
		if (Canvas.depthBuffer != null) {
			for (int row = 0; row < context.height; row++) {
				int start = context.rowTable[row];
				int end = Math.min(start + context.width, Canvas.depthBuffer.length);
				if (start >= 0 && start < end) {
					java.util.Arrays.fill(Canvas.depthBuffer, start, end, 0.0F);
				}
			}
		}
		for (int plane = 0; plane < this.planes; plane++) {
			this.picking = WorldClickState.pending && plane == WorldClickState.seed;
			// Rings of tiles from the farthest in to the camera's own tile.
			for (int ring = drawDistance; ring >= 0; ring--) {
				for (int tx = tileX - ring; tx <= tileX + ring; tx++) {
					for (int ty = tileY - ring; ty <= tileY + ring; ty++) {
						if (Math.max(Math.abs(tx - tileX), Math.abs(ty - tileY)) != ring || tx < 0 || ty < 0 || tx >= this.width || ty >= this.length) {
							continue;
						}
						Character tile = this.tiles[plane][tx][ty];
						if (tile != null && tile.maxHealth <= maxPlane && !this.occluded(plane, tx, ty)) {
							if (tile.linked != null) {
								this.drawTile(tile.linked, tx, ty);
							}
							this.drawTile(tile, tx, ty);
						}
					}
				}
			}
		}
		// the click is resolved: the nearest ground drawn under it, or none
		WorldClickState.pending = false;
	}

	// Hidden behind an occluder of a level above the tile's, seen from the camera's side.
	final boolean occluded(int plane, int tx, int ty) {
		int minX = tx * 128;
		int maxX = minX + 128;
		int minY = ty * 128;
		int maxY = minY + 128;
		int ground = this.heights[plane][tx][ty];
		for (int level = plane + 1; level < occluders.length; level++) {
			for (int[] o : occluders[level]) {
				int type = o[0];
				if (type == 1 && minY >= o[3] && maxY <= o[4] && ground <= o[6] && ground >= o[5]) {
					if (this.cameraX < o[1] && minX > o[1] || this.cameraX > o[1] && maxX < o[1]) {
						return true;
					}
				} else if (type == 2 && minX >= o[1] && maxX <= o[2] && ground <= o[6] && ground >= o[5]) {
					if (this.cameraZ < o[3] && minY > o[3] || this.cameraZ > o[3] && maxY < o[3]) {
						return true;
					}
				} else if (type == 4 && minX >= o[1] && maxX <= o[2] && minY >= o[3] && maxY <= o[4]) {
					if (this.cameraY < o[5] && ground > o[5]) {
						return true;
					}
				}
			}
		}
		return false;
	}

	final void drawTile(Character tile, int tx, int ty) {
		if (tile.animation != null) {
			this.drawGround(tile.animation, tx, ty);
		}
		if (tile.stats != null) {
			this.drawModel(tile.stats.model, 0, tile.stats.tileX, tile.stats.level, tile.stats.tileY, tile.stats.uid);
		}
		StringUtils wall = tile.movement;
		if (wall != null) {
			this.drawModel(wall.head, 0, wall.columnCount, wall.rowCount, wall.stepCount, wall.stamp);
			this.drawModel(wall.tail, 0, wall.columnCount, wall.rowCount, wall.stepCount, wall.stamp);
		}
		CharacterSprite decoration = tile.sprite;
		if (decoration != null) {
			this.drawModel(decoration.layerA, 0, decoration.x + decoration.offsetX, decoration.height, decoration.y + decoration.offsetY, decoration.key);
			this.drawModel(decoration.layerB, 0, decoration.x, decoration.height, decoration.y, decoration.key);
		}
		SceneState items = tile.target;
		if (items != null) {
			int height = items.tileX - items.flags;
			this.drawModel(items.ground, 0, items.tileY, height, items.level, items.timestamp);
			this.drawModel(items.wall, 0, items.tileY, height, items.level, items.timestamp);
			this.drawModel(items.decor, 0, items.tileY, height, items.level, items.timestamp);
		}
		for (int i = 0; i < tile.effectCount; i++) {
			SceneObject object = tile.effects[i];
			if (object.drawCycle != this.cycle) {
				object.drawCycle = this.cycle;
				this.drawModel(object.model, object.orientation, object.x, object.height, object.y, object.tag);
			}
		}
	}

	// A model with a tag (projectiles and graphics carry -1) picked under the pointer is kept,
	// once a frame, for the menu the next tick builds.
	final void drawModel(Model model, int orientation, int x, int height, int y, long tag) {
		if (model == null) {
			return;
		}
		AnimatedModel drawn = model.getModel();
		if (drawn != null) {
			drawn.drawInScene(orientation, this.cameraPitch, this.cameraYaw, x - this.cameraX, height - this.cameraY, y - this.cameraZ);
			if (tag != -1L && CacheFiles.viewportMouseActive && drawn.covers(CacheFiles.viewportMouseX, CacheFiles.viewportMouseY)) {
				pick(tag);
			}
		}
	}

	static void pick(long tag) {
		for (int i = 0; i < CacheFiles.viewportHoverCount; i++) {
			if (CacheFiles.viewportHoverTags[i] == tag) {
				return;
			}
		}
		if (CacheFiles.viewportHoverCount < CacheFiles.viewportHoverTags.length) {
			CacheFiles.viewportHoverTags[CacheFiles.viewportHoverCount++] = tag;
		}
	}

	// The tile as two triangles in its overlay colours (shaped tiles) or underlay colours.
	final void drawGround(CharacterAnimation ground, int tx, int ty) {
		int[] colours = ground.shape != 0 ? ground.overlay : ground.underlay;
		if (ground.shape != 0 && colours[0] == -2) {
			return;
		}
		int[] sx = new int[4];
		int[] sy = new int[4];
		int[] sz = new int[4];
		int near = (int) Rasterizer.NEAR;
		RasterContext context = RasterTables.defaultContext;
		for (int corner = 0; corner < 4; corner++) {
			int wx = (tx + (corner == 1 || corner == 2 ? 1 : 0)) * 128 - this.cameraX;
			int wz = (ty + (corner >= 2 ? 1 : 0)) * 128 - this.cameraZ;
			int wy = ground.heights[corner] - this.cameraY;
			int yaw = this.cameraYaw;
			int pitch = this.cameraPitch;
			int t = wz * Model3.SINE[yaw] + wx * Model3.COSINE[yaw] >> 16;
			wz = wz * Model3.COSINE[yaw] - wx * Model3.SINE[yaw] >> 16;
			wx = t;
			t = wy * Model3.COSINE[pitch] - wz * Model3.SINE[pitch] >> 16;
			wz = wy * Model3.SINE[pitch] + wz * Model3.COSINE[pitch] >> 16;
			wy = t;
			if (wz < near) {
				return;
			}
			sx[corner] = context.centerX + wx * AnimatedModel.focalLength / wz;
			sy[corner] = context.centerY + wy * AnimatedModel.focalLength / wz;
			sz[corner] = wz;
		}
		// Tiles are drawn from the farthest in, so the last one under the click is the nearest.
		if (this.picking && (inside(WorldClickState.targetX, WorldClickState.targetY, sx[0], sy[0], sx[1], sy[1], sx[2], sy[2])
				|| inside(WorldClickState.targetX, WorldClickState.targetY, sx[0], sy[0], sx[2], sy[2], sx[3], sy[3]))) {
			WorldClickState.tileX = tx;
			WorldClickState.tileY = ty;
		}
		int size = context.spriteBank != null ? context.spriteBank.size : 128;
		if (ground.texture >= 0) {
			RasterTables.drawTexturedTriangle(sx[0], sy[0], sx[1], sy[1], sx[2], sy[2], sz[0], sz[1], sz[2], 0, 0, size - 1, 0, size - 1, size - 1, colours[0] & 127, colours[1] & 127, colours[2] & 127, ground.texture, size, 0, 0);
			RasterTables.drawTexturedTriangle(sx[0], sy[0], sx[2], sy[2], sx[3], sy[3], sz[0], sz[2], sz[3], 0, 0, size - 1, size - 1, 0, size - 1, colours[0] & 127, colours[2] & 127, colours[3] & 127, ground.texture, size, 0, 0);
		} else {
			RasterTables.drawFlatTriangle(sx[0], sy[0], sx[1], sy[1], sx[2], sy[2], sz[0], sz[1], sz[2], colours[0], colours[1], colours[2]);
			RasterTables.drawFlatTriangle(sx[0], sy[0], sx[2], sy[2], sx[3], sy[3], sz[0], sz[2], sz[3], colours[0], colours[2], colours[3]);
		}
	}

	// Whether the point lies in the triangle (either winding): on one side of all three edges.
	static boolean inside(int x, int y, int ax, int ay, int bx, int by, int cx, int cy) {
		long ab = (long) (bx - ax) * (y - ay) - (long) (by - ay) * (x - ax);
		long bc = (long) (cx - bx) * (y - by) - (long) (cy - by) * (x - bx);
		long ca = (long) (ax - cx) * (y - cy) - (long) (ay - cy) * (x - cx);
		return ab >= 0 && bc >= 0 && ca >= 0 || ab <= 0 && bc <= 0 && ca <= 0;
	}
}
