package app.render;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

public class ClientState2LoginTest {

	@Before
	public void setUp() {
		GameClient.gameState = 10;
		GameClient.inputBuffer = new InputBuffer();
		DataType.clickType = 0;
		DataType.heldButton = 0;
		CacheDirectory.worldSelectOpen = false;
		CacheDirectory.loginIndex = 2;
		CacheDirectory.currentField = 0;
		CacheDirectory.username = "";
		CacheDirectory.password = "";
	}

	private static void frame(Object... events) {
		InputBuffer keys = GameClient.inputBuffer;
		for (Object event : events) {
			if (event instanceof java.lang.Character) {
				keys.isCharAllowed((java.lang.Character) event);
			} else {
				keys.isIndexAllowed((Integer) event);
				keys.isCodeAllowed((Integer) event);
			}
		}
		keys.endIndex = keys.writeIndex;
		ClientState2.processLoginInput(null, null);
	}

	@Test
	public void loginFieldsTakeTypedKeysAndEmptyFieldsStopTheSubmit() {
		frame(' ', 'a', 'b', 'x', 85, '\u00e9', 80, 'p', 'w', '\u0001', 85, 'q');
		assertEquals(" ab", CacheDirectory.username);
		assertEquals("pq", CacheDirectory.password);
		assertEquals(1, CacheDirectory.currentField);

		CacheDirectory.username = "  ";
		frame(84);
		assertEquals("", CacheDirectory.username);
		assertEquals(0, CacheDirectory.currentField);
		assertEquals("Please enter your email address.", CacheDirectory.messageLine2);
		assertEquals(10, GameClient.gameState);

		CacheDirectory.username = "ab";
		CacheDirectory.password = "";
		frame(80, 84);
		assertEquals("Please enter your password.", CacheDirectory.messageLine2);

		frame(13);
		assertEquals(0, CacheDirectory.loginIndex);
		assertEquals("", CacheDirectory.username);
	}

	@Test
	public void loginErrorsShowTheirMessages() {
		CacheDirectory.password = "secret";
		CacheDirectory.username = "  ";
		ColorPalette2.submitLogin();
		assertEquals("Please enter your email address.", CacheDirectory.messageLine2);
		CacheDirectory.username = "ann";
		CacheDirectory.password = "";
		ColorPalette2.submitLogin();
		assertEquals("Please enter your password.", CacheDirectory.messageLine2);

		ScriptOps2.handleLoginError(7);
		assertEquals("This world is full.", CacheDirectory.messageLine1);
		assertEquals("Please use a different world.", CacheDirectory.messageLine2);
		assertEquals(9, CacheDirectory.loginIndex);
		ScriptOps2.handleLoginError(-3);
		assertEquals("Connection timed out.", CacheDirectory.messageLine1);
		ScriptOps2.handleLoginError(58);
		assertEquals("Only email addresses are valid!", CacheDirectory.messageLine1);
		ScriptOps2.handleLoginError(200);
		assertEquals("Unexpected server response", CacheDirectory.messageLine1);
		assertEquals(10, GameClient.gameState);
	}
}
