package com.valradex.media.knockdown;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.valradex.media.knockdown.data.LevelData;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: GameActivity on Robolectric, which stands for the phone. This class plays the phone's
 * part only: it reports GL ES 2.0, calls the renderer as the GL thread would, and passes on the
 * touches, keys and lifecycle steps read from the -Dplay file, one command a line ('#' starts a
 * comment):
 *   tap X Y | drag X1 Y1 X2 Y2 | pinch X Y D1 D2 | back | frames N | pause | resume | net
 * Run: mvn -q test -Dtest=PlayGame -Dplay=example/level1.txt
 * The tests drive the game through start() and run() the same way.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayGame {
	private static final int FRAMES_AFTER_EVENT = 3;
	
	public ActivityController<GameActivity> controller;
	public GameActivity activity;
	public GameSurfaceView view;
	public GL2GameSurfaceRenderer renderer;
	public List<Intent> startedActivities = new ArrayList<Intent>();
	private long downTime;
	
	@Test
	public void play() throws Exception {
		ShadowLog.stream = System.out;
		start();
		for (String line : Files.readAllLines(Paths.get(System.getProperty("play")))) {
			line = line.replaceAll("#.*", "").trim();
			if (!line.isEmpty() && !activity.isFinishing()) {
				System.out.println("> " + line);
				run(line);
			}
		}
		
		System.out.println("finishing: " + activity.isFinishing());
		LevelData[] levels = renderer.dataSource.levels;
		for (int i = 0; i < levels.length; i++) {
			System.out.println("level " + (i + 1) + ": " + (levels[i].isLocked ? "locked" : "open") + ", stars " + levels[i].starCount);
		}
	}
	
	/**
	 * GameActivity through its lifecycle on a device with GL ES 2.0, and its surface created.
	 */
	public void start() {
		//A Robolectric device reports no GL ES version
		ConfigurationInfo configurationInfo = new ConfigurationInfo();
		configurationInfo.reqGlEsVersion = 0x20000;
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
				.setDeviceConfigurationInfo(configurationInfo);
		
		controller = Robolectric.buildActivity(GameActivity.class).setup();
		activity = controller.get();
		view = activity.findViewById(R.id.gameScreen);
		renderer = (GL2GameSurfaceRenderer) view.getRenderer();
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, GL2GameSurfaceRenderer.GAME_SCREEN_WIDTH, GL2GameSurfaceRenderer.GAME_SCREEN_HEIGHT);
		frames(FRAMES_AFTER_EVENT);
	}
	
	/**
	 * Runs one command, such as "tap 410 268".
	 */
	public void run(String command) {
		String[] word = command.split("\\s+");
		float[] n = new float[word.length];
		for (int i = 1; i < word.length; i++) {
			n[i] = Float.parseFloat(word[i]);
		}
		
		switch (word[0]) {
		case "tap":
			touch(MotionEvent.ACTION_DOWN, n[1], n[2]);
			touch(MotionEvent.ACTION_UP, n[1], n[2]);
			break;
		case "drag":
			touch(MotionEvent.ACTION_DOWN, n[1], n[2]);
			for (int i = 1; i <= 5; i++) {
				touch(MotionEvent.ACTION_MOVE, n[1] + (n[3] - n[1]) * i / 5, n[2] + (n[4] - n[2]) * i / 5);
			}
			touch(MotionEvent.ACTION_UP, n[3], n[4]);
			break;
		case "pinch":
			pinch(n[1], n[2], n[3], n[4]);
			break;
		case "back":
			activity.onBackPressed();
			frames(FRAMES_AFTER_EVENT);
			break;
		case "frames":
			frames((int) n[1]);
			break;
		case "pause":
			controller.pause();
			frames(FRAMES_AFTER_EVENT);
			break;
		case "resume":
			controller.resume();
			frames(FRAMES_AFTER_EVENT);
			break;
		case "net":
			activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
			frames(FRAMES_AFTER_EVENT);
			break;
		default:
			throw new IllegalArgumentException("unknown command: " + command);
		}
	}
	
	/**
	 * One frame of the GL thread, with the main looper idled and each started activity printed.
	 */
	public void frames(int count) {
		for (int i = 0; i < count && !activity.isFinishing(); i++) {
			renderer.onDrawFrame(null);
			shadowOf(Looper.getMainLooper()).idle();
			for (Intent started = shadowOf(activity).getNextStartedActivity(); started != null; started = shadowOf(activity).getNextStartedActivity()) {
				System.out.println("started activity: " + started);
				startedActivities.add(started);
			}
		}
	}
	
	private void touch(int action, float x, float y) {
		if (action == MotionEvent.ACTION_DOWN) {
			downTime = SystemClock.uptimeMillis();
		}
		MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
		frames(FRAMES_AFTER_EVENT);
	}
	
	/**
	 * Two fingers about (x, y), going from distance d1 to d2 in a few moves.
	 */
	private void pinch(float x, float y, float d1, float d2) {
		downTime = SystemClock.uptimeMillis();
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
		for (int p = 0; p < 2; p++) {
			properties[p] = new MotionEvent.PointerProperties();
			properties[p].id = p;
			coords[p] = new MotionEvent.PointerCoords();
		}
		for (int step = 0; step <= 6; step++) {
			float d = d1 + (d2 - d1) * Math.min(Math.max(step - 1, 0), 4) / 4f;
			coords[0].x = x - d / 2;
			coords[1].x = x + d / 2;
			coords[0].y = coords[1].y = y;
			int action;
			int pointers = 2;
			if (step == 0) {
				action = MotionEvent.ACTION_DOWN;
				pointers = 1;
			}
			else if (step == 1) {
				action = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
			}
			else if (step == 6) {
				action = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
			}
			else {
				action = MotionEvent.ACTION_MOVE;
			}
			MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, pointers, properties, coords, 0, 0, 1f, 1f, 0, 0, 0, 0);
			view.dispatchTouchEvent(event);
			event.recycle();
			frames(FRAMES_AFTER_EVENT);
		}
		touch(MotionEvent.ACTION_UP, coords[0].x, coords[0].y);
	}
}
