package app.render;

/** Host under whose subdomains the site's pages live (key 22). */
public final class ClientParams {
	public static String hostOverride;
}
