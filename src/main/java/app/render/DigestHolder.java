package app.render;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * A SHA-256 digest kept for the login proof-of-work search, made once and reset per attempt.
 */
public final class DigestHolder {
	public final int kind;
	public final Object digest;

	public DigestHolder(int kind) {
		this.kind = kind;
		try {
			this.digest = MessageDigest.getInstance("SHA-256");
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}
	}
}
