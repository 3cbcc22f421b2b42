/*
 * Checks the data source's fresh-install defaults, and that saved stars, unlocked levels and the
 * sound setting persist. Each value is compared both on the live instance and on a new DataSource
 * built from the same activity, which must read back what was saved.
 */
package com.valradex.media.knockdown.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.valradex.media.knockdown.GameTests;

import org.junit.Test;

public class DataSourceTest extends GameTests {
	
	@Test
	public void freshInstallOpensLevelOneOnlyWithSoundOn() {
		LevelData[] levels = renderer.dataSource.levels;
		assertEquals(16, levels.length);
		assertFalse(levels[0].isLocked);
		for (int i = 0; i < levels.length; i++) {
			// Only index 0 is open, and every later level starts locked; all levels start with
			// zero stars.
			assertEquals(i > 0, levels[i].isLocked);
			assertEquals(0, levels[i].starCount);
		}
		assertTrue(renderer.dataSource.getIsSoundOn());
	}
	
	@Test
	public void starsAndOpenLevelsAreNeverLoweredAndKeptWithTheSoundSetting() {
		DataSource dataSource = renderer.dataSource;
		// Saving a lower star count or a lower open index after a higher one must keep the higher
		// value. So level 0 keeps 2 stars, levels up to index 3 stay open, and index 4 stays
		// locked.
		dataSource.saveLevelStar(0, 2);
		dataSource.saveLevelStar(0, 1);
		dataSource.saveLastOpenLevelIndex(3);
		dataSource.saveLastOpenLevelIndex(1);
		dataSource.setIsSoundOn(false);
		
		for (DataSource source : new DataSource[] {dataSource, new DataSource(game.activity)}) {
			assertEquals(2, source.levels[0].starCount);
			assertFalse(source.levels[3].isLocked);
			assertTrue(source.levels[4].isLocked);
		}
		assertFalse(new DataSource(game.activity).getIsSoundOn());
	}
}
