package app.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class SceneEffectTest {

	@Test
	public void queuesTheSoundOfAnAnimationFrame() {
		ByteReader in = new ByteReader(new byte[32]);
		in.writeByte(6);
		in.writeByte(2);
		in.writeShortOrderA(3);
		in.writeIntBigEndian(77 << 8 | 2 << 4);
		in.writeShortOrderA(5);
		in.writeIntBigEndian(78 << 8 | 1 << 4 | 4);
		in.writeByte(0);
		in.position = 0;
		Model2 sequence = new Model2();
		DefinitionArchive.decode(sequence, in);
		Actor local = new Actor();
		Actor other = new Actor();
		SessionData.viewState = local;
		TileView.preferences = new UserPreferences();
		TileView.preferences.flagA = true;
		TileView.preferences.flagB = true;
		GameClient.actionCount = 0;

		SceneEffect.queueAction(sequence, 3, 6464, 6464, other);
		SceneEffect.queueAction(sequence, 4, 6464, 6464, local);
		SceneEffect.queueAction(sequence, 3, 6464, 6464, local);
		SceneEffect.queueAction(sequence, 5, 50 * 128 + 64, 20 * 128 + 64, other);
		assertEquals(2, GameClient.actionCount);
		assertEquals(77, GameClient.actionIds[0]);
		assertEquals(2, GameClient.actionTypes[0]);
		assertEquals(0, GameClient.actionParams[0]);
		assertNull(GameClient.actionTargets[0]);
		assertEquals(78, GameClient.actionIds[1]);
		assertEquals(1, GameClient.actionTypes[1]);
		assertEquals(50 << 16 | 20 << 8 | 4, GameClient.actionParams[1]);

		TileView.preferences.flagA = false;
		SceneEffect.queueAction(sequence, 5, 6464, 6464, local);
		assertEquals(2, GameClient.actionCount);
		GameClient.actionCount = 50;
		SceneEffect.queueAction(sequence, 3, 6464, 6464, local);
		assertEquals(50, GameClient.actionCount);
		GameClient.actionCount = 0;
	}
}
