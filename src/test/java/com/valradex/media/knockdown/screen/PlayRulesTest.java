/*
 * Exercises play-screen rules, partly on PlayScreen and BallInHandContainer objects directly and
 * partly through the base class's scripted input. It covers star counts from a level's thresholds,
 * failure and retry once the balls run out, and the pause popup's sound button. It also covers
 * one-finger pan and two-finger zoom limits, a pan made before the scale detector exists, and
 * removing balls while the hand's row slides. Several tests first edit the renderer's shared level
 * data, and that change holds for the rest of the test.
 */
package com.valradex.media.knockdown.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;
import android.view.MotionEvent;

import com.valradex.media.knockdown.GameTests;
import com.valradex.media.knockdown.R;
import com.valradex.media.knockdown.component.playcomponent.BallInHandContainer;
import com.valradex.media.knockdown.data.BallData;
import com.valradex.media.knockdown.data.BoxData;
import com.valradex.media.knockdown.data.DataSource;
import com.valradex.media.knockdown.data.LevelData;

import java.util.ArrayList;

import org.junit.Test;

public class PlayRulesTest extends GameTests {
	
	@Test
	public void starsComeFromTheFirstShotCountNotExceeded() {
		//No boxes: the level is won on its first update, with no shot
		int[][] successStars = {{0, 1, 2}, {-1, 0, 1}, {-1, -1, 0}, {-1, -1, -1}};
		LevelData level = renderer.dataSource.levels[0];
		level.boxes = new BoxData[0];
		for (int i = 0; i < successStars.length; i++) {
			level.successStars = successStars[i];
			PlayScreen playScreen = new PlayScreen(renderer);
			playScreen.loadLevel(level);
			playScreen.update();
			
			assertEquals(PlayScreen.LEVEL_STATUS_FINISHED, playScreen.getLevelStatus());
			assertEquals(PlayScreen.LEVEL_FINISH_STATUS_SUCCESS, playScreen.getLevelFinishStatus());
			// Stars are 3 minus the index of the first threshold that the shot count of 0 does not
			// exceed. {-1,0,1} gives index 1 and 2 stars, and {-1,-1,-1} has no such threshold and
			// gives 0.
			assertEquals(3 - i, playScreen.successStar);
			playScreen.destroy();
		}
	}
	
	@Test
	public void usedUpBallsWithBoxesLeftFailAndRetryReloads() {
		// Level 2 gets a single normal ball and is unlocked, so one missed shot uses up the balls
		// while boxes are left.
		renderer.dataSource.levels[1].balls = new BallData[] {new BallData(BallData.TYPE_NORMAL)};
		renderer.dataSource.saveLastOpenLevelIndex(1);
		//The one ball goes left, into the wall
		run(PLAY, LEVEL_2, "drag 133 337 200 337", "frames 150");
		
		assertEquals(1, popup());
		assertEquals(LevelTransitionPopup.TYPE_FAILED, ((LevelTransitionPopup) get(renderer, "levelTransitionPopup")).getType());
		assertTrue(played(R.raw.level_lost));
		// A fresh DataSource shows the failure saved no stars.
		assertEquals(0, new DataSource(game.activity).levels[1].starCount);
		
		// The tap at 498,326 acts as the failed popup's retry: the popup closes and the level
		// reloads running, with its two boxes.
		run("tap 498 326");
		assertEquals(0, popup());
		assertEquals(PlayScreen.LEVEL_STATUS_RUNNING, playScreen().getLevelStatus());
		assertEquals(2, ((ArrayList) get(playScreen(), "boxes")).size());
	}
	
	@Test
	public void pausePopupSoundButtonStopsMusicAndSilencesEffects() {
		run(PLAY, LEVEL_1, HELP_OK, PAUSE, POPUP_SOUND);
		// After the popup's sound button, the setting reads off from a new DataSource and the
		// music player field is null.
		assertFalse(new DataSource(game.activity).getIsSoundOn());
		assertNull(get(renderer.soundManager, "mediaPlayer"));
		
		run(POPUP_NEXT_OR_PLAY, SHOT_LEVEL_1, "frames 5");
		assertEquals(1, ((ArrayList) get(playScreen(), "dots")).size());
		// The shot still goes ahead, but its throw sound is not played.
		assertFalse(played(R.raw.ball_throw_sound));
	}
	
	@Test
	public void oneFingerPansAndTwoFingersZoomWithinTheLevel() {
		renderer.dataSource.saveLastOpenLevelIndex(5);
		//Level 6: 1200x600 at scale 0.8, from 0.67 to 1.2
		run(PLAY, "tap 130 200");
		assertEquals(0.8f, PlayScreen.poScale, 0.001);
		
		run("drag 600 150 500 150");
		// A 100-pixel drag left moves the offset to -100, and a 200-pixel drag right then stops at
		// 0, the left border.
		assertEquals(-100, PlayScreen.poRegPoint.x, 0.01);
		run("drag 500 150 700 150");
		assertEquals(0, PlayScreen.poRegPoint.x, 0.01);
		
		run("pinch 500 200 200 400");
		// Each pinch overshoots its limit, so the scale lands exactly on the clamped maximum and
		// then on the minimum.
		assertEquals(1.2f, PlayScreen.poScale, 0.001);
		run("pinch 500 200 400 100");
		assertEquals(0.67f, PlayScreen.poScale, 0.001);
		
		//At twice the size the fingers at 1000,400 are at 500,200, and the level point there stays.
		//A pan to the left border first, so the fingers' first move pans no further.
		renderer.onSurfaceChanged(null, 1600, 960);
		run("drag 1000 400 600 400");
		float levelX = (500 - PlayScreen.poRegPoint.x) / PlayScreen.poScale;
		run("pinch 1000 400 200 300");
		assertTrue(PlayScreen.poScale > 0.8f);
		assertEquals(levelX, (500 - PlayScreen.poRegPoint.x) / PlayScreen.poScale, 0.5);
	}
	
	@Test
	public void aDragBeforeTheUiThreadMadeTheScaleDetectorStillPans() throws InterruptedException {
		//The GL thread makes the play screen, and the UI thread has not run yet
		final PlayScreen[] playScreen = new PlayScreen[1];
		// A plain Java thread has no Looper, so the screen is built where the scale detector is
		// not made. The drag below must still pan 100 to the left.
		Thread glThread = new Thread() {
			@Override
			public void run() {
				playScreen[0] = new PlayScreen(renderer);
			}
		};
		glThread.start();
		// The join makes the constructed screen visible to this thread before it is used.
		glThread.join();
		playScreen[0].loadLevel(renderer.dataSource.levels[5]);
		playScreen[0].update();
		
		// The arguments are down time, event time, action, x, y and meta state.
		playScreen[0].onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 600, 150, 0));
		playScreen[0].onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 500, 150, 0));
		assertEquals(-100, PlayScreen.poRegPoint.x, 0.01);
	}
	
	@Test
	public void theLastBallLeavingTheHandWhileTheRowSlidesStopsTheSlide() {
		BallData[] balls = {new BallData(BallData.TYPE_NORMAL), new BallData(BallData.TYPE_NORMAL), new BallData(BallData.TYPE_NORMAL)};
		// Two removals leave one ball in the hand with the row in motion. After one update, a
		// third removal returns null.
		BallInHandContainer container = new BallInHandContainer(renderer, new PointF(14, 14), balls);
		assertNotNull(container.removeFirstBall());
		assertNotNull(container.removeFirstBall());
		container.update();
		assertNull(container.removeFirstBall());
	}
}
