package app.render;

/**
 * A scenery object that animates or changes with a var: it keeps what placed it and builds its
 * model afresh each time the scene asks, stepping its animation one frame per call. next chains
 * the objects that share a tile slot.
 */
public final class DefinitionArchive extends Model {
	public final int id;
	public final int type;
	public final int orientation;
	public final int plane;
	public final int x;
	public final int y;
	public final Model next;
	public Model2 sequence;
	public int frame;

	public DefinitionArchive(int id, int type, int orientation, int plane, int x, int y, int sequenceId, boolean randomStart, Model next) {
		this.id = id;
		this.type = type;
		this.orientation = orientation;
		this.plane = plane;
		this.x = x;
		this.y = y;
		this.next = next;
		if (sequenceId != -1) {
			this.sequence = getDefinition(sequenceId);
			if (randomStart && this.sequence.size() > 1) {
				this.frame = (int) (Math.random() * (double) this.sequence.size());
			}
		}
	}

	// Animation sequences by id, kept in the sequence cache. No decoder for them came with the
	// project, so the file (config archive, group 12) is read in this plain opcode layout of its
	// own, ending at opcode 0: 1 u16 count, count u16 frame lengths, count s32 frame ids (frame
	// set << 16 | frame); 2 u16 loop offset; 3 u8 count, count u8 masked groups; 4 u8 mode; 5 u8
	// loop limit; 6 u8 count, count (u16 frame, s32 sound); 7 s32 skeletal id, u16 start, u16 end;
	// 8 u8 count, count u8 masked bones; 9 u8 priority; 10 u8 restart mode; 11 sets actorFlag.
	public static Model2 getDefinition(int id) {
		Model2 sequence = (Model2) Model2.smallCache.get((long) id);
		if (sequence == null) {
			sequence = new Model2();
			sequence.modelId = -1;
			sequence.vertexCount = -1;
			sequence.boundRadius = 99;
			sequence.scaleX = -1;
			byte[] data = ItemDefinition.archive == null ? null : ItemDefinition.archive.getFileDecoded(12, id, null);
			if (data != null) {
				decode(sequence, new ByteReader(data));
			}
			Model2.smallCache.put(sequence, (long) id);
		}
		return sequence;
	}

	static void decode(Model2 sequence, ByteReader in) {
		for (int opcode = in.readUnsignedByte(); opcode != 0; opcode = in.readUnsignedByte()) {
			if (opcode == 1) {
				int count = in.readUnsignedShort();
				sequence.vertexZ = new int[count];
				sequence.vertexX = new int[count];
				for (int i = 0; i < count; i++) {
					sequence.vertexZ[i] = in.readUnsignedShort();
				}
				for (int i = 0; i < count; i++) {
					sequence.vertexX[i] = in.readInt();
				}
				// size() counts the frames of a frame-set sequence too.
				sequence.startIndex = 0;
				sequence.endIndex = count;
			} else if (opcode == 2) {
				sequence.vertexCount = in.readUnsignedShort();
			} else if (opcode == 3) {
				sequence.faceAlpha = new int[in.readUnsignedByte()];
				for (int i = 0; i < sequence.faceAlpha.length; i++) {
					sequence.faceAlpha[i] = in.readUnsignedByte();
				}
			} else if (opcode == 4) {
				sequence.scaleX = in.readUnsignedByte();
			} else if (opcode == 5) {
				sequence.boundRadius = in.readUnsignedByte();
				sequence.isLoaded = true;
			} else if (opcode == 6) {
				int count = in.readUnsignedByte();
				sequence.labelMap = new java.util.HashMap();
				for (int i = 0; i < count; i++) {
					int frame = in.readUnsignedShort();
					sequence.labelMap.put(frame, in.readInt());
				}
			} else if (opcode == 7) {
				sequence.modelId = in.readInt();
				sequence.startIndex = in.readUnsignedShort();
				sequence.endIndex = in.readUnsignedShort();
			} else if (opcode == 8) {
				int count = in.readUnsignedByte();
				sequence.faceSkip = new boolean[256];
				for (int i = 0; i < count; i++) {
					sequence.faceSkip[in.readUnsignedByte()] = true;
				}
			} else if (opcode == 9) {
				sequence.priority = in.readUnsignedByte();
			} else if (opcode == 10) {
				sequence.restartMode = in.readUnsignedByte();
			} else if (opcode == 11) {
				sequence.actorFlag = true;
			}
		}
	}

	// The sound of a frame reached by a frame-set sequence: queued as a skeletal frame's is.
	public static void applyFrame(Model2 sequence, int frame, int x, int y, ClientState2 actor) {
		SceneEffect.queueAction(sequence, frame, x, y, actor);
	}

	@Override
	public AnimatedModel getModel() {
		ObjectDefinition definition = MapZone2.loadDefinition(this.id);
		if (definition == null) {
			return null;
		}
		int[][] heights = TileData2.tileHeights[this.plane];
		int sizeX = definition.sizeX;
		int sizeY = definition.sizeY;
		if ((this.orientation & 1) == 1) {
			sizeX = definition.sizeY;
			sizeY = definition.sizeX;
		}
		int centerX = (this.x << 7) + (sizeX << 6);
		int centerY = (this.y << 7) + (sizeY << 6);
		int midX = Math.min(this.x + (sizeX >> 1), heights.length - 1);
		int midY = Math.min(this.y + (sizeY >> 1), heights[0].length - 1);
		AnimatedModel model = definition.getAnimatedModel(this.type, this.orientation, heights, centerX, heights[midX][midY], centerY);
		if (model == null || this.sequence == null || this.sequence.size() == 0) {
			return model;
		}
		this.frame = (this.frame + 1) % this.sequence.size();
		return this.sequence.transformByFrame(model, this.frame);
	}
}
