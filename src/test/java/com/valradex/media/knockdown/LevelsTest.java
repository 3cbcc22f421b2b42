/*
 * Loads every level from the data source into a fresh play screen, runs 900 updates with no shot
 * and one draw, then checks three things. The level must still be running, every box from the
 * level data must be present, and each must still be on its mission. Each level gets its own
 * screen, destroyed before the next, so no state carries over between levels.
 */
package com.valradex.media.knockdown;

import static org.junit.Assert.assertEquals;

import com.valradex.media.knockdown.component.playcomponent.Box;
import com.valradex.media.knockdown.data.LevelData;
import com.valradex.media.knockdown.screen.PlayScreen;

import java.util.ArrayList;

import org.junit.Test;

public class LevelsTest extends GameTests {
	
	@Test
	public void everyLevelLoadsAndStandsStillWithNoShot() {
		// Play-screen textures are loaded once, before any play screen is drawn.
		renderer.textureSource.loadPlayScreenTextures();
		LevelData[] levels = renderer.dataSource.levels;
		for (int i = 0; i < levels.length; i++) {
			PlayScreen playScreen = new PlayScreen(renderer);
			playScreen.loadLevel(levels[i]);
			//15 seconds of play
			for (int update = 0; update < 900; update++) {
				playScreen.update();
			}
			playScreen.draw(renderer);
			
			// The message gives the level number counted from 1, so a failure at index 0 reads
			// "level 1".
			assertEquals("level " + (i + 1), PlayScreen.LEVEL_STATUS_RUNNING, playScreen.getLevelStatus());
			ArrayList boxes = (ArrayList) get(playScreen, "boxes");
			assertEquals("level " + (i + 1), levels[i].boxes.length, boxes.size());
			for (Object box : boxes) {
				assertEquals("level " + (i + 1), Box.PHASE_ON_MISSION, ((Box) box).phase);
			}
			playScreen.destroy();
		}
	}
}
