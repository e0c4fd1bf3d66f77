package app.render;

/**
 * Values of GameClient.gameState the code names.
 */
public final class GameState {
	// The login screen (MapZone2.setGameState(10)).
	public static final int LOGIN = 10;
}
