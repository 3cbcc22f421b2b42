package com.valradex.media.knockdown.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.PointF;

import com.valradex.media.knockdown.GameActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The levels, read from assets/levels.json, and the saved state: the sound setting, each level's
 * stars and the last opened level, kept in SharedPreferences.
 */
public class DataSource {
	private static final String PREFERENCES_NAME = "game_data";
	private static final String KEY_SOUND_ON = "is_sound_on";
	private static final String KEY_LAST_OPEN_LEVEL = "last_open_level_index";
	private static final String KEY_LEVEL_STAR = "level_star_";
	
	public LevelData[] levels;
	
	private SharedPreferences preferences;
	
	public DataSource(Context context) {
		preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		
		levels = loadLevels(((GameActivity) context).assetManager);
		
		// Level 1 is always open, and every level up to the last opened one
		int lastOpenLevelIndex = preferences.getInt(KEY_LAST_OPEN_LEVEL, 0);
		for (int i = 0; i < levels.length; i++) {
			levels[i].isLocked = i > lastOpenLevelIndex;
			levels[i].starCount = preferences.getInt(KEY_LEVEL_STAR + i, 0);
		}
	}
	
	public boolean getIsSoundOn() {
		return preferences.getBoolean(KEY_SOUND_ON, true);
	}
	
	public void setIsSoundOn(boolean isSoundOn) {
		preferences.edit().putBoolean(KEY_SOUND_ON, isSoundOn).commit();
	}
	
	/**
	 * A replay with fewer stars takes none away.
	 */
	public void saveLevelStar(int levelIndex, int stars) {
		if (stars > levels[levelIndex].starCount) {
			levels[levelIndex].starCount = stars;
			preferences.edit().putInt(KEY_LEVEL_STAR + levelIndex, stars).commit();
		}
	}
	
	/**
	 * Opens the levels up to levelIndex. A replay of an early level locks none of the later ones.
	 */
	public void saveLastOpenLevelIndex(int levelIndex) {
		if (levelIndex > preferences.getInt(KEY_LAST_OPEN_LEVEL, 0)) {
			preferences.edit().putInt(KEY_LAST_OPEN_LEVEL, levelIndex).commit();
		}
		for (int i = 0; i <= levelIndex; i++) {
			levels[i].isLocked = false;
		}
	}
	
	/**
	 * Each level is an object whose points are [x, y] arrays and whose platforms, boxes and trees
	 * are [x, y, type] arrays; balls lists the ball types, trees may be left out.
	 */
	private LevelData[] loadLevels(AssetManager assetManager) {
		try {
			InputStream in = assetManager.open("levels.json");
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
				out.write(buffer, 0, n);
			}
			in.close();
			JSONArray jsonLevels = new JSONArray(out.toString("UTF-8"));
			
			LevelData[] levelData = new LevelData[jsonLevels.length()];
			for (int i = 0; i < levelData.length; i++) {
				JSONObject jsonLevel = jsonLevels.getJSONObject(i);
				LevelData level = new LevelData();
				
				JSONArray successStars = jsonLevel.getJSONArray("successStars");
				level.successStars = new int[successStars.length()];
				for (int j = 0; j < successStars.length(); j++) {
					level.successStars[j] = successStars.getInt(j);
				}
				JSONArray areaSize = jsonLevel.getJSONArray("areaSize");
				level.areaSize = new PointF((float) areaSize.getDouble(0), (float) areaSize.getDouble(1));
				level.groundY = (float) jsonLevel.getDouble("groundY");
				level.minScale = (float) jsonLevel.getDouble("minScale");
				level.maxScale = (float) jsonLevel.getDouble("maxScale");
				level.startScale = (float) jsonLevel.getDouble("startScale");
				JSONArray slingShot = jsonLevel.getJSONArray("slingShot");
				level.slingShot = new SlingShotData((float) slingShot.getDouble(0), (float) slingShot.getDouble(1));
				
				JSONArray balls = jsonLevel.getJSONArray("balls");
				level.balls = new BallData[balls.length()];
				for (int j = 0; j < balls.length(); j++) {
					level.balls[j] = new BallData(balls.getInt(j));
				}
				JSONArray platforms = jsonLevel.getJSONArray("platforms");
				level.platforms = new PlatformData[platforms.length()];
				for (int j = 0; j < platforms.length(); j++) {
					JSONArray p = platforms.getJSONArray(j);
					level.platforms[j] = new PlatformData((float) p.getDouble(0), (float) p.getDouble(1), p.getInt(2));
				}
				JSONArray boxes = jsonLevel.getJSONArray("boxes");
				level.boxes = new BoxData[boxes.length()];
				for (int j = 0; j < boxes.length(); j++) {
					JSONArray b = boxes.getJSONArray(j);
					level.boxes[j] = new BoxData((float) b.getDouble(0), (float) b.getDouble(1), b.getInt(2));
				}
				JSONArray trees = jsonLevel.optJSONArray("trees");
				if (trees != null) {
					level.trees = new TreeData[trees.length()];
					for (int j = 0; j < trees.length(); j++) {
						JSONArray t = trees.getJSONArray(j);
						level.trees[j] = new TreeData((float) t.getDouble(0), (float) t.getDouble(1), t.getInt(2));
					}
				}
				levelData[i] = level;
			}
			return levelData;
		}
		catch (Exception e) {
			throw new RuntimeException("Cannot read levels.json", e);
		}
	}
}
