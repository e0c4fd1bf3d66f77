/*
 * Reads an unsigned-short slot and then a signed byte. apply stores the byte at that slot unless
 * the byte is 126 or 127. It writes the default slot only when a secondary slot exists and holds
 * 125 or more, and calls updateDefaults only when the stored byte changes.
 */
package app.render;

public final class ByteFieldSetter extends Component {

	public static ModelSprite[] children;
	public byte value;
	public int index;
	public static int count = 0;

	@Override
	public final void apply(ConfigDefinition2 definition) {
		int slot = this.index;
		byte b = this.value;
		if (b != 126 && b != 127) {
			if (definition.defaultIndex == slot) {
				int secondary = definition.secondaryIndex;
				if (secondary == -1 || definition.bytes[secondary] < 125) {
					return;
				}
			}
			if (definition.bytes[slot] != b) {
				definition.bytes[slot] = b;
				definition.updateDefaults();
			}
		}
	}

	@Override
	public final void read(ByteReader in) {
		this.index = in.readUnsignedShort();
		this.value = in.readSignedByte();
	}
}
