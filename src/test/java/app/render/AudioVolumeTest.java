package app.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AudioVolumeTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void brightnessRebuildsPaletteAndTexturesAndIsSaved() throws Exception {
		SpriteBank bank = SpriteBankTest.bank(1.0);
		int plain = bank.loadFrame(2)[64];
		RasterContext context = RasterTables.defaultContext;
		SpriteBank savedBank = context.spriteBank;
		UserPreferences savedPrefs = TileView.preferences;
		GameVariant savedGame = LaunchInfo.game;
		context.spriteBank = bank;
		TileView.preferences = new UserPreferences();
		LaunchInfo.game = GameVariant.values()[0];
		CacheFiles.cacheDir = tmp.getRoot();
		EntityDef.animationCache.put(new Raster(1, 1), 5L);
		try {
			AudioVolume.setVolume(40);
		} finally {
			context.spriteBank = savedBank;
			TileView.preferences = savedPrefs;
			LaunchInfo.game = savedGame;
			CacheFiles.cacheDir = null;
		}
		assertEquals(0.8, bank.brightness, 1e-6);
		assertEquals(RasterTables.applyGamma(0x887878, 0.8F), RasterTables.colorPalette[64]);
		assertEquals(RasterTables.applyGamma(plain, 0.8F), bank.loadFrame(2)[64]);
		assertNull(EntityDef.animationCache.get(5L));
		byte[] saved = Files.readAllBytes(new File(tmp.getRoot(), "preferences.dat").toPath());
		assertEquals(0.8, new UserPreferences(new PacketBuffer(saved)).threshold, 1e-9);
	}
}
