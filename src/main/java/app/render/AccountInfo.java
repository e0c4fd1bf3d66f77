package app.render;

/** The launcher's account id from the launch config (key 11). */
public final class AccountInfo {
	public static String launcherId;
}
