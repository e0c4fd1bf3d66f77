package app.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Before;
import org.junit.Test;

public class ModelVisibilityTest {

	@Before
	public void clearChat() {
		ShadeMath.lookup.clear();
	}

	@Test
	public void channelKeepsNewestHundredMessages() {
		for (int i = 0; i < 101; i++) {
			ModelVisibility.registerEntry(2, "Bob", "line " + i, null);
		}
		ModelVisibility.registerEntry(5, "Ann", "other channel", "Clan");

		FrameSet channel = (FrameSet) ShadeMath.lookup.get(2);
		assertEquals(100, channel.frameCount);
		Widget newest = SessionData.getComponent(2, 0);
		assertEquals("line 100", newest.hint);
		assertEquals("Bob", newest.text);
		assertEquals(2, newest.type);
		assertEquals("line 1", SessionData.getComponent(2, 99).hint);
		assertNull(SessionData.getComponent(2, 100));
		assertSame(newest, ShadeMath.spriteCache.findNode(newest.serial));

		Widget other = SessionData.getComponent(5, 0);
		assertEquals("other channel", other.hint);
		assertEquals("Clan", other.label);
		assertEquals(1, ((FrameSet) ShadeMath.lookup.get(5)).frameCount);
	}
}
