/*
 * Launches the game through the GameTests harness before each test and drives it with the same
 * tap, drag, key and lifecycle commands as example/PlayGame. After each step, a test reads private
 * fields of the renderer, sound manager and activity by reflection, and Robolectric's shadows for
 * logs, started activities and registered receivers. It then asserts screen and popup indices,
 * saved progress, music, sounds, intents and ad requests. Ad callbacks are invoked by hand, since
 * no ad server answers.
 */
package com.valradex.media.knockdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.valradex.media.knockdown.data.DataSource;
import com.valradex.media.knockdown.screen.LevelTransitionPopup;
import com.valradex.media.knockdown.screen.PlayScreen;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;

/**
 * One test a job of ../shared/JOBS.md, each from GameActivity.
 */
public class JobsTest extends GameTests {
	
	/**
	 * The sound manager's private player is null while sound is off, as the sound test asserts
	 * after the first toggle.
	 */
	private MediaPlayer music() {
		return (MediaPlayer) get(renderer.soundManager, "mediaPlayer");
	}
	
	private LevelTransitionPopup transitionPopup() {
		return (LevelTransitionPopup) get(renderer, "levelTransitionPopup");
	}
	
	private AdView banner() {
		return game.activity.findViewById(R.id.adView);
	}
	
	/**
	 * The tests call this listener's callbacks themselves to act as the ads SDK loading, failing
	 * or closing an interstitial.
	 */
	private AdListener interstitialListener() {
		return ((InterstitialAd) get(game.activity, "mInterstitialAd")).getAdListener();
	}
	
	@Test
	public void launchShowsTheStartScreenRequestsAdsAndPlaysMusic() {
		assertFalse(game.activity.isFinishing());
		assertTrue((game.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertNotEquals(0, renderer.iProgId);
		assertNotEquals(0, renderer.textureSource.commonTextures[0]);
		assertNotNull(get(renderer, "startScreen"));
		// At launch the log shows two ad requests. The ad tests below count from whatever total
		// they read first.
		assertEquals(2, adRequests());
		
		boolean registered = false;
		// Looks for a receiver listening for the NetworkReceiverBroadcast action that
		// NetworkReceiver sends on connectivity changes.
		for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			registered |= wrapper.intentFilter.hasAction("NetworkReceiverBroadcast");
		}
		assertTrue(registered);
		
		assertTrue(music().isPlaying());
		assertTrue(music().isLooping());
	}
	
	@Test
	public void playOnTheStartScreenOpensLevelSelection() {
		run(PLAY);
		
		assertEquals(2, mainScreen());
		assertNull(get(renderer, "startScreen"));
		assertNotNull(get(renderer, "levelSelectionScreen"));
	}
	
	@Test
	public void soundButtonSavesTheSettingAndStopsOrStartsTheMusic() {
		// SOUND and PAUSE share the point (750, 45): on the start screen it toggles sound, and
		// during play it pauses.
		run(SOUND);
		assertFalse(renderer.dataSource.getIsSoundOn());
		// A fresh DataSource reads the saved preferences, so this proves the setting was committed
		// and not only held by the renderer.
		assertFalse(new DataSource(game.activity).getIsSoundOn());
		assertNull(music());
		
		run(SOUND);
		assertTrue(new DataSource(game.activity).getIsSoundOn());
		assertNotNull(music());
	}
	
	@Test
	public void moreGamesOpensTheStorePage() {
		run("tap 709 374");
		
		assertEquals(1, game.startedActivities.size());
		Intent intent = game.startedActivities.get(0);
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("market://details?id=com.valradex.media.knockdown", intent.getDataString());
	}
	
	@Test
	public void backOnTheStartScreenAsksBeforeClosing() {
		run("back");
		assertEquals(2, popup());
		
		// This point answers the quit popup without closing the game.
		run("tap 585 321");
		assertEquals(0, popup());
		assertNull(get(renderer, "quitPopup"));
		assertFalse(game.activity.isFinishing());
		
		//A 4:3 device letterboxes the game: scale 1.28, 76 pixels above and below
		renderer.onSurfaceChanged(null, 1024, 768);
		// With scale 1.28 and a 76-pixel top bar, the screen point (230, 489) maps to about (180,
		// 323) in game units. There the quit popup's closing answer sits, across from (585, 321).
		run("back", "tap 230 489");
		assertTrue(game.activity.isFinishing());
	}
	
	@Test
	public void levelSelectionShowsSavedProgressAndOpensOnlyOpenLevels() {
		renderer.dataSource.saveLevelStar(0, 2);
		// Progress is saved first and the game relaunched, so the new DataSource must read the
		// stars and the open level back from preferences.
		renderer.dataSource.saveLastOpenLevelIndex(1);
		game = new PlayGame();
		startGame();
		assertEquals(2, renderer.dataSource.levels[0].starCount);
		assertFalse(renderer.dataSource.levels[1].isLocked);
		assertTrue(renderer.dataSource.levels[2].isLocked);
		
		// A tap 130 units right of LEVEL_2, where the locked third level lies, leaves the
		// selection screen in place.
		run(PLAY, "tap 390 70");
		assertEquals(2, mainScreen());
		
		run(BACK_BUTTON);
		assertEquals(0, mainScreen());
		
		run(PLAY, "back");
		assertEquals(0, mainScreen());
		
		run(PLAY, LEVEL_2);
		assertEquals(3, mainScreen());
		assertEquals(PlayScreen.LEVEL_STATUS_RUNNING, playScreen().getLevelStatus());
	}
	
	@Test
	public void aShotKnocksTheBoxDownWithSoundsAndPathDots() {
		// Twenty frames after release the ball is in flight: one dot path exists for this shot and
		// already has points.
		run(PLAY, LEVEL_1, HELP_OK, SHOT_LEVEL_1, "frames 20");
		
		assertTrue(played(R.raw.ball_throw_sound));
		assertEquals(1, ((ArrayList) get(playScreen(), "dots")).size());
		assertFalse(((ArrayList) ((ArrayList) get(playScreen(), "dots")).get(0)).isEmpty());
		
		// 20 plus 280 makes the same 300 frames that winLevel1 waits for the box to fall.
		run("frames 280");
		assertTrue(played(R.raw.ball_hit_box_sound));
		assertTrue(((ArrayList) get(playScreen(), "boxes")).isEmpty());
		assertEquals(1, ((ArrayList) get(get(playScreen(), "bhContainer"), "ballsInHand")).size());
	}
	
	@Test
	public void winningALevelSavesStarsOpensTheNextAndNextPlaysIt() {
		winLevel1();
		
		assertEquals(1, popup());
		assertEquals(LevelTransitionPopup.TYPE_SUCCEEDED, transitionPopup().getType());
		assertTrue(played(R.raw.level_completed));
		DataSource saved = new DataSource(game.activity);
		assertEquals(3, saved.levels[0].starCount);
		assertFalse(saved.levels[1].isLocked);
		
		run(POPUP_NEXT_OR_PLAY);
		assertEquals(0, popup());
		// Level 2's data lists two boxes and the play screen builds one per box, so NEXT loaded
		// the new level.
		assertEquals(2, renderer.dataSource.levels[1].boxes.length);
		assertEquals(2, ((ArrayList) get(playScreen(), "boxes")).size());
		assertEquals(PlayScreen.LEVEL_STATUS_RUNNING, playScreen().getLevelStatus());
	}
	
	@Test
	public void levelOneOpensWithHelpAndThePausePopupOpensItToo() {
		run(PLAY, LEVEL_1);
		assertEquals(3, popup());
		assertEquals(PlayScreen.LEVEL_STATUS_PAUSED, playScreen().getLevelStatus());
		
		run(HELP_OK);
		assertEquals(0, popup());
		assertEquals(PlayScreen.LEVEL_STATUS_RUNNING, playScreen().getLevelStatus());
		
		// Help can also be opened from the pause popup. Its OK then resumes the level directly,
		// without returning to the pause popup.
		run(PAUSE, POPUP_HELP);
		assertEquals(3, popup());
		run(HELP_OK);
		assertEquals(PlayScreen.LEVEL_STATUS_RUNNING, playScreen().getLevelStatus());
	}
	
	@Test
	public void pauseButtonBackKeyAndBackgroundPausePlay() {
		run(PLAY, LEVEL_1, HELP_OK, PAUSE);
		assertEquals(1, popup());
		assertEquals(LevelTransitionPopup.TYPE_PAUSED, transitionPopup().getType());
		assertEquals(PlayScreen.LEVEL_STATUS_PAUSED, playScreen().getLevelStatus());
		
		run(POPUP_NEXT_OR_PLAY);
		assertEquals(PlayScreen.LEVEL_STATUS_RUNNING, playScreen().getLevelStatus());
		
		// Sending the activity to the background and back pauses a running level and shows the
		// pause popup.
		run("pause", "resume");
		assertEquals(LevelTransitionPopup.TYPE_PAUSED, transitionPopup().getType());
		
		// Back during play opens the pause popup. A second back, with that popup open, leaves for
		// level selection with no popup.
		run(POPUP_NEXT_OR_PLAY, "back");
		assertEquals(LevelTransitionPopup.TYPE_PAUSED, transitionPopup().getType());
		
		run("back");
		assertEquals(2, mainScreen());
		assertEquals(0, popup());
	}
	
	@Test
	public void interstitialShowsAfterALevelAndTheResultFollowsItsClose() {
		assertEquals(Gravity.START | Gravity.BOTTOM, ((FrameLayout.LayoutParams) banner().getLayoutParams()).gravity);
		run(PLAY);
		assertEquals(Gravity.END | Gravity.BOTTOM, ((FrameLayout.LayoutParams) banner().getLayoutParams()).gravity);
		
		//The SDK loads an interstitial, and 40 s have passed since the last
		interstitialListener().onAdLoaded();
		set(renderer, "lastTimeOfFullScreenAd", 0L);
		// With an interstitial loaded and the last one long past, winning shows the ad first, so
		// no result popup is open yet.
		run(LEVEL_1, HELP_OK, SHOT_LEVEL_1, "frames 300");
		assertEquals(0, popup());
		
		int requests = adRequests();
		interstitialListener().onAdClosed();
		run("frames 3");
		assertEquals(1, popup());
		// Closing the interstitial shows the result popup and starts exactly one new ad request.
		assertEquals(requests + 1, adRequests());
		assertEquals(View.VISIBLE, banner().getVisibility());
		
		run(POPUP_RETRY);
		assertEquals(View.GONE, banner().getVisibility());
		
		//A banner that loads while hidden stays hidden
		banner().getAdListener().onAdLoaded();
		run("frames 1");
		assertEquals(View.GONE, banner().getVisibility());
	}
	
	@Test
	public void connectivityChangeReloadsTheBannerAndRetriesOnlyAFailedInterstitial() {
		int requests = adRequests();
		// Each connectivity broadcast logs one net_status line and adds one ad request while the
		// interstitial is pending.
		run("net");
		assertEquals(1, ShadowLog.getLogsForTag("GameActivity").size());
		assertTrue(ShadowLog.getLogsForTag("GameActivity").get(0).msg.startsWith("net_status: "));
		assertEquals(requests + 1, adRequests());
		
		interstitialListener().onAdFailedToLoad(3);
		run("net");
		// After a failed interstitial load, a broadcast adds two requests: the usual one plus a
		// retry of the interstitial.
		assertEquals(requests + 3, adRequests());
		
		interstitialListener().onAdLoaded();
		run("net");
		// Once the interstitial has loaded, a broadcast adds only one request again, making four
		// since the start.
		assertEquals(requests + 4, adRequests());
	}
}
