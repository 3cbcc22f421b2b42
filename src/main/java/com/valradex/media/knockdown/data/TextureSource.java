/*
 * Creates GL textures for the game's screens and popups from PNG assets and deletes them again.
 * Each load method fills one public int array by generating one texture id per name and uploading
 * textures/<folder>/<name>.png into it, keeping the order of the names. The matching unload
 * deletes that array's ids. Every call issues GLES20 commands, so loads and unloads must run on
 * the thread that holds the GL context.
 */
package com.valradex.media.knockdown.data;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.valradex.media.knockdown.GameActivity;

import java.io.IOException;
import java.io.InputStream;

/**
 * GL textures of each screen, loaded from the PNG files under assets/textures/ when the screen is
 * created and deleted when it goes. An array's index is the one its drawing code binds.
 */
public class TextureSource {
	
	private static final String TAG = "TextureSource";
	
	/**
	 * Slots follow the names in loadCommonTextures: 0 is back_button, 7 dark_layer, 11
	 * sound_small_off.
	 */
	public int[] commonTextures;
	public int[] startScreenTextures;
	public int[] levelScreenTextures;
	/**
	 * Slot i holds file i+1.png, so slot 0 is the number for level 1.
	 */
	public int[] levelNumTextures;
	/**
	 * Each box colour takes three slots (plain, hit, fading): blue starts at 12, green at 15,
	 * orange at 18. The tree textures end the array at 28.
	 */
	public int[] playScreenTextures;
	public int[] levelTransitionPopupTextures;
	public int[] quitPopupTextures;
	public int[] helpPopupTextures;
	public int[] helpSpriteTextures;
	// Nothing opens the credit screen, so nothing loads its textures
	public int[] creditScreenTextures;
	
	private AssetManager assetManager;
	
	public TextureSource(Context context) {
		// The context must be the GameActivity, because the cast throws for any other class.
		assetManager = ((GameActivity) context).assetManager;
	}
	
	/**
	 * The level numbers are loaded with the common textures: the result popup shows them after
	 * the level screen's textures are gone.
	 */
	public void loadCommonTextures() {
		commonTextures = loadTextures("common", new String[] {"back_button", "help_button",
				"levels_button", "next_button", "play_button", "retry_button", "pause_button",
				"dark_layer", "sound_big_on", "sound_big_off", "sound_small_on", "sound_small_off"});
		levelNumTextures = loadNumberedTextures("level_num");
	}
	
	public void loadStartScreenTextures() {
		startScreenTextures = loadTextures("start", new String[] {"background"});
	}
	
	/**
	 * Each unload needs its load to have run first, since a null array fails on its length.
	 */
	public void unloadStartScreenTextures() {
		unloadTextures(startScreenTextures);
	}
	
	public void loadLevelScreenTextures() {
		levelScreenTextures = loadTextures("level", new String[] {"background", "thumb_open",
				"thumb_locked", "star_empty", "star_full"});
	}
	
	public void unloadLevelScreenTextures() {
		unloadTextures(levelScreenTextures);
	}
	
	public void loadPlayScreenTextures() {
		playScreenTextures = loadTextures("play", new String[] {"background_lower",
				"background_upper", "ground", "ball", "ball_in_hand", "hand_left", "hand_middle",
				"hand_right", "sling_front", "sling_back", "band", "seat",
				"box_blue", "box_blue_hit", "box_blue_fading",
				"box_green", "box_green_hit", "box_green_fading",
				"box_orange", "box_orange_hit", "box_orange_fading",
				"dot_large", "dot_small", "platform_small", "platform_medium", "platform_large",
				"tree_small", "tree_medium", "tree_large"});
	}
	
	public void unloadPlayScreenTextures() {
		unloadTextures(playScreenTextures);
	}
	
	public void loadLevelTransitionPopupTextures() {
		levelTransitionPopupTextures = loadTextures("transition", new String[] {"cleared",
				"failed", "paused", "star_lit", "star_unlit"});
	}
	
	public void unloadLevelTransitionPopupTextures() {
		unloadTextures(levelTransitionPopupTextures);
	}
	
	public void loadQuitPopupTextures() {
		quitPopupTextures = loadTextures("quit", new String[] {"panel"});
	}
	
	public void unloadQuitPopupTextures() {
		unloadTextures(quitPopupTextures);
	}
	
	/**
	 * The help sprite's frames are drawn inside the help popup, so they come and go with it.
	 */
	public void loadHelpPopupTextures() {
		helpPopupTextures = loadTextures("help", new String[] {"panel"});
		helpSpriteTextures = loadNumberedTextures("help_sprite");
	}
	
	public void unloadHelpPopupTextures() {
		unloadTextures(helpPopupTextures);
		unloadTextures(helpSpriteTextures);
	}
	
	/**
	 * Loads folder/1.png, folder/2.png and so on, as many as the folder holds.
	 */
	private int[] loadNumberedTextures(String folder) {
		try {
			// Every entry in the folder counts, so the folder must hold only 1.png to n.png. A
			// folder of three files loads 1.png, 2.png and 3.png, but any other entry adds a
			// number with no file, and loading it throws.
			String[] names = new String[assetManager.list("textures/" + folder).length];
			for (int i = 0; i < names.length; i++) {
				names[i] = String.valueOf(i + 1);
			}
			return loadTextures(folder, names);
		}
		catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
	
	private int[] loadTextures(String folder, String[] names) {
		int[] textureIDs = new int[names.length];
		GLES20.glGenTextures(names.length, textureIDs, 0);
		
		for (int i = 0; i < names.length; i++) {
			String path = "textures/" + folder + "/" + names[i] + ".png";
			Bitmap bitmap;
			try {
				InputStream in = assetManager.open(path);
				bitmap = BitmapFactory.decodeStream(in);
				in.close();
			}
			catch (IOException e) {
				throw new RuntimeException("Cannot read " + path, e);
			}
			
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIDs[i]);
			// Linear filtering without mipmaps and clamp-to-edge wrapping keep a GL ES 2.0 texture
			// complete even when the PNG's sides are not powers of two. The parameters apply to
			// the texture bound just before.
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
			// GL keeps its own copy of level 0 after the upload, so the bitmap can be recycled
			// right away.
			GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
			bitmap.recycle();
		}
		return textureIDs;
	}
	
	private void unloadTextures(int[] textureIDs) {
		// The array still holds the deleted numbers; only a new load refills it with live ids.
		GLES20.glDeleteTextures(textureIDs.length, textureIDs, 0);
	}
}
