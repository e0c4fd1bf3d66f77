package app.render;

/**
 * Account type sent with a player's chat and appearance: the chat icon drawn before the name
 * (-1 for none), whether the speaker's messages may be ignored and filtered (isPlayer), and
 * whether they go to the privileged chat types (isMember). TlsSocket.findByCode looks one up.
 */
public final class ObjectInfo implements CodedEnum {
	// Code 0 is a plain account without an icon; code n above 0 shows chat icon n - 1. Codes 1
	// and 2 are the staff types, whose messages cannot be ignored.
	public static final ObjectInfo[] types = new ObjectInfo[31];

	static {
		for (int code = 0; code < types.length; code++) {
			boolean staff = code == 1 || code == 2;
			types[code] = new ObjectInfo(code, code - 1, !staff, staff);
		}
	}

	public final int code;
	public final int iconId;
	public final boolean isPlayer;
	public final boolean isMember;

	public ObjectInfo(int code, int iconId, boolean isPlayer, boolean isMember) {
		this.code = code;
		this.iconId = iconId;
		this.isPlayer = isPlayer;
		this.isMember = isMember;
	}

	public static ObjectInfo[] values() {
		return types;
	}

	@Override
	public int getCode() {
		return this.code;
	}
}
