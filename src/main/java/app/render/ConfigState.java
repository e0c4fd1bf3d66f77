package app.render;

/**
 * The clan settings that the clan-settings script ops (3800..) read; selected by 3800/3801.
 */
public final class ConfigState {
	public static ConfigDefinition2 current;
}
