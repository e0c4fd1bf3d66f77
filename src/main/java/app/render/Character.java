/*
 * Holds one scene character's state: position, facing, flags, health and linked records, plus five
 * slots for timed effects with matching timers. id may change later, while baseId, group and kind
 * stay as given to the constructor.
 */
package app.render;

public final class Character extends LinkNode {

	public int id;
	public StringUtils movement;
	public CharacterSprite sprite;
	public CharacterAnimation animation;
	public SceneState target;
	public TileOverlay equipment;
	public ObjectEntry stats;
	public int x;
	public int y;
	public boolean visible;
	public int facing;
	public Character linked;
	public boolean moving;
	public boolean dead;
	public int level;
	public int health;
	public int maxHealth;
	public final int baseId;
	public final int group;
	public final int kind;
	public final SceneObject[] effects;
	public final int[] effectTimers;
	public int effectCount;

	public Character(int id, int group, int kind) {
		this.effects = new SceneObject[5];
		this.effectTimers = new int[5];
		this.effectCount = 0;
		this.id = id;
		this.baseId = id;
		this.group = group;
		this.kind = kind;
	}
}
