package com.valradex.media.knockdown;

import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;

import com.valradex.media.knockdown.screen.PlayScreen;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Starts the game as example/PlayGame does and drives it with its commands. The screen and popup
 * indices are the renderer's private ones: main 0 start, 2 level selection, 3 play; popup 0 none,
 * 1 level transition, 2 quit, 3 help.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTests {
	//Touches in game coordinates
	protected static final String PLAY = "tap 410 268";
	protected static final String SOUND = "tap 750 45";
	protected static final String PAUSE = "tap 750 45";
	protected static final String LEVEL_1 = "tap 130 70";
	protected static final String LEVEL_2 = "tap 260 70";
	protected static final String BACK_BUTTON = "tap 58 438";
	protected static final String HELP_OK = "tap 547 339";
	protected static final String SHOT_LEVEL_1 = "drag 133 337 58 345";
	protected static final String POPUP_LEVELS = "tap 258 326";
	protected static final String POPUP_RETRY = "tap 408 326";
	protected static final String POPUP_NEXT_OR_PLAY = "tap 563 312";
	protected static final String POPUP_HELP = "tap 358 249";
	protected static final String POPUP_SOUND = "tap 448 249";
	
	protected PlayGame game = new PlayGame();
	protected GL2GameSurfaceRenderer renderer;
	
	@Before
	public void startGame() {
		//The device can play every sound file
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo());
		game.start();
		renderer = game.renderer;
	}
	
	protected void run(String... commands) {
		for (String command : commands) {
			game.run(command);
		}
	}
	
	protected void winLevel1() {
		run(PLAY, LEVEL_1, HELP_OK, SHOT_LEVEL_1, "frames 300");
	}
	
	protected static Object get(Object object, String name) {
		try {
			return field(object, name).get(object);
		}
		catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
	
	protected static void set(Object object, String name, Object value) {
		try {
			field(object, name).set(object, value);
		}
		catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
	
	private static Field field(Object object, String name) throws NoSuchFieldException {
		Field field = object.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}
	
	protected int mainScreen() {
		return (Integer) get(renderer, "mainScreenIndex");
	}
	
	protected int popup() {
		return (Integer) get(renderer, "popupScreenIndex");
	}
	
	protected PlayScreen playScreen() {
		return (PlayScreen) get(renderer, "playScreen");
	}
	
	/**
	 * Whether the sound pool played the sound of this resource.
	 */
	protected boolean played(int soundResource) {
		return shadowOf((SoundPool) get(renderer.soundManager, "soundPool")).wasResourcePlayed(soundResource);
	}
	
	/**
	 * The ads SDK logs each banner and interstitial request: it starts it, or, while the one before
	 * is still unanswered (no ad server answers here), keeps it for later.
	 */
	protected int adRequests() {
		int count = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Ads")) {
			if (item.msg.matches("(Starting ad request|Loading already in progress|Aborting last ad request).*")) {
				count++;
			}
		}
		return count;
	}
}
