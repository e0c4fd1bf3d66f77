package app.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class UserPreferencesTest {

	@Test
	public void writtenPreferencesReadBack() {
		UserPreferences prefs = new UserPreferences();
		prefs.autoLogin = true;
		prefs.remember = true;
		prefs.version = 3;
		prefs.values.put(UserPreferences.hashKey("Alice"), 7);
		prefs.values.put(-5, 123456789);
		prefs.name = "bob";
		prefs.enabled = true;
		prefs.threshold = 0.6;
		prefs.volume = 10;
		prefs.musicVolume = 20;
		prefs.effectVolume = 30;
		prefs.lastIndex = 4;
		prefs.sendPrompt = true;
		prefs.extra = -2;

		PacketBuffer out = prefs.toBuffer();
		byte[] data = java.util.Arrays.copyOf(out.buffer, out.position);
		UserPreferences back = new UserPreferences(new PacketBuffer(data));
		assertTrue(back.autoLogin);
		assertTrue(back.remember);
		assertEquals(3, back.version);
		assertEquals(prefs.values, back.values);
		assertEquals(7, back.getValue("ALICE"));
		assertEquals("bob", back.getName());
		assertTrue(back.isEnabled());
		assertEquals(0.6, back.threshold, 1e-9);
		assertEquals(10, back.volume);
		assertEquals(20, back.getMusicVolume());
		assertEquals(30, back.getEffectVolume());
		assertEquals(4, back.lastIndex);
		assertTrue(back.sendPrompt);
		assertEquals(-2, back.extra);
	}

	@Test
	public void olderVersionsKeepDefaultsAndUnknownVersionsAreIgnored() {
		UserPreferences prefs = new UserPreferences();
		PacketBuffer out = prefs.toBuffer();
		byte[] data = java.util.Arrays.copyOf(out.buffer, out.position);
		assertNull(new UserPreferences(new PacketBuffer(data)).name);

		// Version 2: auto-login and remember only.
		UserPreferences v2 = new UserPreferences(new PacketBuffer(new byte[] {2, 1, 1}));
		assertTrue(v2.autoLogin);
		assertTrue(v2.remember);
		assertEquals(1, v2.version);
		assertEquals(0.8, v2.threshold, 0);
		assertEquals(-1, v2.lastIndex);

		UserPreferences v11 = new UserPreferences(new PacketBuffer(new byte[] {11, 1, 1}));
		assertFalse(v11.autoLogin);
		assertFalse(v11.remember);
	}
}
