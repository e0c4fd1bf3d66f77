/*
 * Holds an optional label and two small codes. handleEvent reads them from a PacketBuffer and
 * render copies them onto a ConfigDefinition. The codes count only when the label is non-null. A
 * static helper also builds a colour tag string.
 */
package app.render;


public final class ColourTag extends LayoutBase {
	public String label;
	public byte typeCode;
	public byte sizeCode;
	public static Protocol protocol;

	public ColourTag() {
	}

	/**
	 * The hex is not zero-padded: 0xFF0000 gives "<col=ff0000>", but 0x00FF00 gives "<col=ff00>".
	 */
	public static String colorTag(final int color) {
		return "<col=" + Integer.toHexString(color) + ">";
	}

	@Override
	public final void handleEvent(final PacketBuffer in) {
		this.label = in.readNullableString();
		if (null != this.label) {
			// One unsigned byte is skipped before the two codes. With a null label none of these
			// bytes are read, so the stream layout depends on the label.
			in.readUnsignedByte();
			this.typeCode = in.readSignedByte();
			this.sizeCode = in.readSignedByte();
		}

	}

	@Override
	public final void render(final ConfigDefinition def) {
		def.label = this.label;
		if (null != this.label) {
			// With a null label, the definition keeps its earlier codes.
			def.typeCode = this.typeCode;
			def.sizeCode = this.sizeCode;
		}

	}
}
