/*
 * Describes one projectile: fixed launch data from the constructor, an animation looked up from
 * its definition, and a flight state. setDestination turns that flight state into per-step
 * horizontal velocity and vertical acceleration. getModel returns the definition's model turned
 * about the vertical axis by rotationIndex. The static applyConfig uses no projectile state; it
 * applies a client setting to global palette, volume and option state.
 */
package app.render;

import app.font.FontTableReader;

public final class Projectile extends Model {
	public static int	counter;
	// Cinematic camera z (EntityModel sets it; the cinematic scene draw reads it).
	public static int	instanceCount;
	public final int	definitionId;
	public final int	spotAnimId;
	public int			animationId;
	public int			animationFrame;
	public int			startX;
	public int			startY;
	public final int	startZ;
	public final int	delay;
	public final int	duration;
	public final int	angle;
	public final int	speedScale;
	public final int	height;
	public final int	priority;
	public boolean		initialized;
	public final Model2		animationSequence;
	public int			extraValue;
	public int			destX;
	public int			destY;
	public int			destHeight;
	public double		currentX;
	public double		currentY;
	public double		currentZ;
	public double		speed;
	public double		velocityX;
	public double		velocityY;
	public double		gravityOffset;
	public double		acceleration;
	public int			secondaryRotation;
	public int			rotationIndex;

	public Projectile(final int definitionId, final int spotAnimId, final int startX, final int startY, final int startZ, final int delay, final int duration, final int angle, final int speedScale, final int height, final int priority) {
		this.animationId = 0;
		this.animationFrame = 0;
		this.definitionId = definitionId;
		this.spotAnimId = spotAnimId;
		this.startX = startX;
		this.startY = startY;
		this.startZ = startZ;
		this.delay = delay;
		this.duration = duration;
		this.angle = angle;
		this.speedScale = speedScale;
		this.height = height;
		this.priority = priority;
		this.initialized = false;
		// A definitionGroup of -1 means no animation and leaves animationSequence null; any other
		// value is loaded through DefinitionArchive.
		final int sequenceId = CacheFiles.getDefinition(definitionId).definitionGroup;
		if (sequenceId != -1) {
			this.animationSequence = DefinitionArchive.getDefinition(sequenceId);
		}
		else {
			this.animationSequence = null;
		}
	}

	public Projectile(final int definitionId, final int spotAnimId, final int startX, final int startY, final int startZ, final int delay, final int duration, final int angle, final int speedScale, final int extraValue, final int height, final int priority) {
		// Same as the shorter constructor plus extraValue, which the other form leaves at 0.
		this(definitionId, spotAnimId, startX, startY, startZ, delay, duration, angle, speedScale, height, priority);
		this.extraValue = extraValue;
	}

	// Applies the client setting bound to the given config id.
	public static final void applyConfig(final int configId) {
		// The cache refresh and script state refresh run on every call, even when the setting has
		// type 0 and nothing else changes.
		CacheFiles.refresh();
		for (ScriptOps script = (ScriptOps) ScriptOps.QUEUE.previousNode(); script != null; script = (ScriptOps) ScriptOps.QUEUE.nextNode()) {
			if (script.stateSource != null) {
				script.refreshState();
			}
		}
		// type picks the kind of setting, and the current value comes from BitMasks.buf2 at the
		// same id. Since type is one number, at most one branch below runs.
		final int type = ClientHelper.loadDefinition(configId).index;
		if (type == 0) {
			return;
		}
		final int value = BitMasks.buf2[configId];
		// Values 1 to 4 set the brightness from 0.9 down to 0.6 in steps of 0.1. Each rebuilds the
		// hue palette, clears the sprite and animation caches, sets the threshold and saves. Any
		// other value changes nothing.
		if (type == 1) {
			if (value == 1) {
				RasterTables.buildHuePalette(0.9D);
				final SpriteBank ctx = RasterTables.defaultContext.spriteBank;
				ctx.brightness = 0.9D;
				ctx.clearCache();
				EntityDef.animationCache.clear();
				TileView.preferences.threshold = 0.9D;
				SpriteBank.saveState();
			}
			if (value == 2) {
				RasterTables.buildHuePalette(0.8D);
				final SpriteBank ctx = RasterTables.defaultContext.spriteBank;
				ctx.brightness = 0.8D;
				ctx.clearCache();
				EntityDef.animationCache.clear();
				TileView.preferences.threshold = 0.8D;
				SpriteBank.saveState();
			}
			if (value == 3) {
				RasterTables.buildHuePalette(0.7D);
				final SpriteBank ctx = RasterTables.defaultContext.spriteBank;
				ctx.brightness = 0.7D;
				ctx.clearCache();
				EntityDef.animationCache.clear();
				TileView.preferences.threshold = 0.7D;
				SpriteBank.saveState();
			}
			if (value == 4) {
				RasterTables.buildHuePalette(0.6D);
				final SpriteBank ctx = RasterTables.defaultContext.spriteBank;
				ctx.brightness = 0.6D;
				ctx.clearCache();
				EntityDef.animationCache.clear();
				TileView.preferences.threshold = 0.6D;
				SpriteBank.saveState();
			}
		}
		// Values 0 to 4 map to 255, 192, 128, 64 and 0.
		if (type == 3) {
			if (value == 0) {
				FontTableReader.applyVolume(255);
			}
			if (value == 1) {
				FontTableReader.applyVolume(192);
			}
			if (value == 2) {
				FontTableReader.applyVolume(128);
			}
			if (value == 3) {
				FontTableReader.applyVolume(64);
			}
			if (value == 4) {
				FontTableReader.applyVolume(0);
			}
		}
		if (type == 4) {
			// Values 0 to 4 map to 127, 96, 64, 32 and 0, and type 10 uses the same mapping.
			if (value == 0) {
				WidgetRenderer.setVolume(127);
			}
			if (value == 1) {
				WidgetRenderer.setVolume(96);
			}
			if (value == 2) {
				WidgetRenderer.setVolume(64);
			}
			if (value == 3) {
				WidgetRenderer.setVolume(32);
			}
			if (value == 4) {
				WidgetRenderer.setVolume(0);
			}
		}
		if (type == 5) {
			// Only a value of exactly 1 turns the option on.
			GameClient.toggleOption = (value == 1);
		}
		if (type == 6) {
			GameClient.optionValue = value;
		}
		if (type == 10) {
			if (value == 0) {
				WidgetRenderer.setVolume(127);
			}
			if (value == 1) {
				WidgetRenderer.setVolume(96);
			}
			if (value == 2) {
				WidgetRenderer.setVolume(64);
			}
			if (value == 3) {
				WidgetRenderer.setVolume(32);
			}
			if (value == 4) {
				WidgetRenderer.setVolume(0);
			}
		}
		if (type == 17) {
			// Keeps the low 16 bits; for example, 0x12345 becomes 0x2345.
			GameClient.maskedOption = (value & 0xFFFF);
		}
		final AttackOption alwaysLeftClick = AttackOption.AttackOption_alwaysLeftClick;
		final AttackOption dependsOnCombatLevels = AttackOption.AttackOption_dependsOnCombatLevels;
		final AttackOption hidden = AttackOption.AttackOption_hidden;
		final AttackOption alwaysRightClick = AttackOption.AttackOption_alwaysRightClick;
		final AttackOption defaultOption = AttackOption.AttackOption_defaultOption;
		if (type == 18) {
			// The value is matched against the codes of the five attack options, and no match
			// falls back to dependsOnCombatLevels. Type 22 does the same for the secondary option.
			GameClient.attackOption = (AttackOption) TlsSocket.findByCode(new AttackOption[] { defaultOption, alwaysRightClick, hidden, dependsOnCombatLevels, alwaysLeftClick }, value);
			if (GameClient.attackOption == null) {
				GameClient.attackOption = dependsOnCombatLevels;
			}
		}
		if (type == 19) {
			// -1 is kept as is; any other value keeps its low 11 bits, so 2049 becomes 1.
			if (value == -1) {
				GameClient.selectedOptionId = -1;
			}
			else {
				GameClient.selectedOptionId = (value & 0x7FF);
			}
		}
		if (type == 22) {
			GameClient.secondaryAttackOption = (AttackOption) TlsSocket.findByCode(new AttackOption[] { defaultOption, alwaysRightClick, hidden, dependsOnCombatLevels, alwaysLeftClick }, value);
			if (GameClient.secondaryAttackOption == null) {
				GameClient.secondaryAttackOption = dependsOnCombatLevels;
			}
		}
	}

	@Override
	public final AnimatedModel getModel() {
		final AnimatedModel model = CacheFiles.getDefinition(this.definitionId).getAnimatedModel(this.animationId);
		// Returns null when the definition has no model for the current animation.
		if (model == null) {
			return null;
		}
		// Rotate every vertex around the vertical axis.
		final int rotationIndex = this.rotationIndex;
		final int sin = AnimatedModel.SINE[rotationIndex];
		final int cos = AnimatedModel.COSINE[rotationIndex];
		for (int vertexCount = 0; vertexCount < model.verticesCount; ++vertexCount) {
			final int oldX = model.verticesX[vertexCount];
			final int oldY = model.verticesZ[vertexCount];
			// Both new values come from the saved old X and Z, so writing Z first does not disturb
			// X. The shift by 16 removes the fixed-point scale of the sine and cosine tables.
			model.verticesZ[vertexCount] = (oldY * cos + oldX * sin >> 16);
			model.verticesX[vertexCount] = (oldX * cos - oldY * sin >> 16);
		}
		// Bounds are recomputed because the vertices moved.
		model.resetBounds();
		return model;
	}

	/**
	 * Stores the target. While initialized is false, it also places the projectile speedScale
	 * units from its start toward the target. For example, start (0,0), target (30,40) and
	 * speedScale 10 give a distance of 50 and a position of (6,8). A target equal to the start
	 * gives 0/0, which makes the position NaN.
	 */
	public final void setDestination(final int destX, final int destY, final int destHeight, final int elapsed) {
		this.destX = destX;
		this.destY = destY;
		this.destHeight = destHeight;
		if (!this.initialized) {
			final double deltaX = destX - this.startX;
			final double deltaY = destY - this.startY;
			final double magnitude = Math.sqrt(deltaX * deltaX + deltaY * deltaY);
			this.currentX = deltaX * this.speedScale / magnitude + this.startX;
			this.currentY = deltaY * this.speedScale / magnitude + this.startY;
			this.currentZ = this.startZ;
		}
		// Steps left before arrival. With duration 20 and elapsed 10, 11 remain, so each axis
		// covers 1/11 of its gap per step. An elapsed of duration + 1 gives 0 and infinite
		// velocities.
		final double remaining = this.duration + 1 - elapsed;
		this.velocityX = (this.destX - this.currentX) / remaining;
		this.velocityY = (this.destY - this.currentY) / remaining;
		this.speed = Math.sqrt(this.velocityX * this.velocityX + this.velocityY * this.velocityY);
		if (!this.initialized) {
			// This vertical rate from the launch angle is set only while initialized is false;
			// later calls reuse it.
			this.gravityOffset = -this.speed * Math.tan(0.02454369D * this.angle);
		}
		// Solves currentZ + gravityOffset * r + acceleration * r * r / 2 = destHeight for r
		// remaining steps, so the arc ends at the target height.
		this.acceleration = (this.destHeight - this.currentZ - this.gravityOffset * remaining) * 2.0D / (remaining * remaining);
	}
}
