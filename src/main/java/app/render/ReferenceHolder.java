package app.render;

import java.lang.ref.SoftReference;

public final class ReferenceHolder extends LinkedNode {
	public Object ref;
	/** 0 when {@code ref} is held directly, otherwise it is a {@link SoftReference}. */
	public int kind;
	public final int code;
	/** cache sweeps survived while held directly; past 5 the value is only held softly */
	public long age;

	public ReferenceHolder(int code, byte none) {
		this.code = code;
	}

	public ReferenceHolder(int code) {
		this(code, (byte) 0);
		this.kind = 1;
	}

	public ReferenceHolder(Object ref, int code) {
		this(code, (byte) 0);
		this.kind = 0;
		this.ref = ref;
	}

	/**
	 * Kind 0 returns ref itself. Any other kind treats ref as a SoftReference, which yields null
	 * once it is cleared.
	 */
	public final Object get2() {
		switch (this.kind) {
			case 0:
				return ref;
			default:
				return ((SoftReference) ref).get();
		}
	}

	public final boolean isSoft() {
		switch (this.kind) {
			case 0:
				return false;
			default:
				return true;
		}
	}
}
