package app.render;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ProjectileTest {

	private static double[] fly(Projectile p, int cycles) {
		double x = p.currentX, y = p.currentY, z = p.currentZ, vz = p.gravityOffset;
		for (int i = 0; i < cycles; i++) {
			x += p.velocityX;
			y += p.velocityY;
			z += 0.5D * p.acceleration + vz;
			vz += p.acceleration;
		}
		return new double[] {x, y, z};
	}

	@Test
	public void projectileLandsOnTargetAfterItsCycles() {
		ObjectDef2.bigModelCache.clear();
		ObjectDef2.defaultStore = LocLoaderTest.archive(LocLoaderTest.group(13, 40, new byte[] {0}));
		Projectile p = new Projectile(40, 0, 1000, 1000, 200, 10, 50, 16, 64, 0, 0);
		p.setDestination(1000, 3000, 0, 10);

		assertEquals(1000.0, p.currentX, 1e-9);
		assertEquals(1064.0, p.currentY, 1e-9);
		assertEquals(200.0, p.currentZ, 1e-9);
		assertEquals(-p.speed * Math.tan(16 * Math.PI / 128), p.gravityOffset, 1e-4);
		double[] end = fly(p, 41);
		assertEquals(1000.0, end[0], 1e-6);
		assertEquals(3000.0, end[1], 1e-6);
		assertEquals(0.0, end[2], 1e-6);

		double slope = p.gravityOffset;
		p.initialized = true;
		p.setDestination(1500, 3000, 100, 30);
		assertEquals(slope, p.gravityOffset, 1e-12);
		end = fly(p, 21);
		assertEquals(1500.0, end[0], 1e-6);
		assertEquals(100.0, end[2], 1e-6);
	}

	@Test
	public void varpTypesApplyClientOptions() {
		WorldSelectState.cache.clear();
		WorldSelectState.sprite = LocLoaderTest.archive(LocLoaderTest.group(16,
				300, new byte[] {5, 0, 6, 0}, 301, new byte[] {5, 0, 17, 0}, 302, new byte[] {5, 0, 22, 0}, 303, new byte[] {9, 0}));
		BitMasks.buf2[300] = 4;
		Projectile.applyConfig(300);
		assertEquals(4, GameClient.optionValue);
		BitMasks.buf2[301] = 0x12345;
		Projectile.applyConfig(301);
		assertEquals(0x2345, GameClient.maskedOption);
		BitMasks.buf2[302] = 77;
		Projectile.applyConfig(302);
		assertEquals(AttackOption.AttackOption_dependsOnCombatLevels, GameClient.secondaryAttackOption);
		BitMasks.buf2[303] = 5;
		Projectile.applyConfig(303);
		assertEquals(4, GameClient.optionValue);
	}
}
